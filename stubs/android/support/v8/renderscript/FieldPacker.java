// Stand-in for android.support.v8.renderscript.FieldPacker: packs invoke arguments little-endian, as scripts read them.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer data;

    public FieldPacker(int len) {
        data = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        data.putInt(v);
    }

    public byte[] getData() {
        return data.array();
    }
}
