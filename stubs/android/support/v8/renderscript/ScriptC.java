// Stand-in for android.support.v8.renderscript.ScriptC: the raw resource names the app's kernel class, which runs on the JVM.
package android.support.v8.renderscript;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Scanner;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
        try (InputStream in = resources.openRawResource(resourceID)) {
            kernel = Class.forName(new Scanner(in).next()).getConstructor().newInstance();
        } catch (Exception e) {
            throw new RSRuntimeException(e.toString());
        }
    }
}
