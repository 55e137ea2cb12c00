// Stand-in for android.support.v8.renderscript.ScriptIntrinsicYuvToRGB: converts an NV21 frame to opaque ARGB pixels (BT.601, video range).
package android.support.v8.renderscript;

public class ScriptIntrinsicYuvToRGB extends Script {
    private Allocation input;

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element e) {
        // The context and element are ignored here, while the library builds the intrinsic for the
        // given context and element.
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.getType().getX(), h = input.getType().getY();
        byte[] yuv = input.bytes;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int uv = w * h + j / 2 * w + (i & ~1);
                int c = 298 * ((yuv[j * w + i] & 0xff) - 16), v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                aout.ints[j * w + i] = 0xff000000 | clamp(c + 409 * v) << 16 | clamp(c - 100 * u - 208 * v) << 8 | clamp(c + 516 * u);
            }
        }
    }

    private static int clamp(int x) {
        return Math.min(Math.max((x + 128) >> 8, 0), 255);
    }
}
