// Stand-in for android.support.v8.renderscript.RenderScript: a context that scripts and allocations run in, on the JVM.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private final Context context;

    private RenderScript(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    public Context getApplicationContext() {
        return context;
    }

    public void destroy() {
        // Nothing native to free: allocations are plain arrays.
    }
}
