// Stand-in for android.support.v8.renderscript.Element: the data type and kind of one allocation cell.
package android.support.v8.renderscript;

public class Element {
    public enum DataType { UNSIGNED_8, SIGNED_32, RS_ALLOCATION, RS_SCRIPT }

    public enum DataKind { USER, PIXEL_RGBA, PIXEL_YUV }

    private final DataType type;
    private final DataKind kind;

    private Element(DataType type, DataKind kind) {
        this.type = type;
        this.kind = kind;
    }

    public static Element I32(RenderScript rs) {
        return new Element(DataType.SIGNED_32, DataKind.USER);
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(DataType.RS_ALLOCATION, DataKind.USER);
    }

    public static Element SCRIPT(RenderScript rs) {
        return new Element(DataType.RS_SCRIPT, DataKind.USER);
    }

    /**
     * Each call builds a new Element here, whereas the library caches one per RenderScript
     * context.
     */
    public static Element RGBA_8888(RenderScript rs) {
        return new Element(DataType.UNSIGNED_8, DataKind.PIXEL_RGBA);
    }

    public static Element createPixel(RenderScript rs, DataType dt, DataKind dk) {
        return new Element(dt, dk);
    }

    public boolean isCompatible(Element e) {
        return type == e.type && kind == e.kind;
    }
}
