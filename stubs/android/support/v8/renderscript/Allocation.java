// Stand-in for android.support.v8.renderscript.Allocation: script memory held as Java arrays (one int per cell, ARGB for pixels; bytes for YUV).
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    private final Type type;
    final int[] ints;
    byte[] bytes;

    private Allocation(Type type) {
        this.type = type;
        ints = new int[type.getCount()];
    }

    /**
     * The context and usage flags are ignored here, while the library allocates memory owned by
     * the script runtime.
     */
    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, ints, 0, ints.length);
    }

    public void copyFrom(byte[] d) {
        bytes = d.clone();
    }

    public void copyTo(int[] d) {
        System.arraycopy(ints, 0, d, 0, ints.length);
    }

    public void copyTo(Bitmap b) {
        b.setPixels(ints, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }
}
