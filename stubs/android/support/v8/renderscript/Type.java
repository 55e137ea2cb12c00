// Stand-in for android.support.v8.renderscript.Type: the element and dimensions of an allocation.
package android.support.v8.renderscript;

public class Type {
    private final Element element;
    private final int x, y;
    private final boolean mipmaps;

    private Type(Builder b) {
        element = b.element;
        x = b.x;
        y = b.y;
        mipmaps = b.mipmaps;
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return 0;
    }

    /**
     * The count here is just x times y, while the library also counts the cells of every mipmap
     * level when mipmaps are on.
     */
    public int getCount() {
        return x * Math.max(y, 1);
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return mipmaps;
    }

    public static class Builder {
        private final Element element;
        private int x, y;
        private boolean mipmaps;

        public Builder(RenderScript rs, Element e) {
            element = e;
        }

        public void setX(int value) {
            x = value;
        }

        public void setY(int value) {
            y = value;
        }

        public void setMipmaps(boolean value) {
            mipmaps = value;
        }

        public void setYuvFormat(int yuvFormat) {
            // NV21 is the only layout ScriptIntrinsicYuvToRGB reads.
        }

        public Type create() {
            return new Type(this);
        }
    }
}
