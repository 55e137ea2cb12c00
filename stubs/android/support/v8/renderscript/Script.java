// Stand-in for android.support.v8.renderscript.Script: hands globals, bindings, invokables and kernel launches to the kernel object ScriptC loaded.
package android.support.v8.renderscript;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Script {
    Object kernel;

    protected void setVar(int index, Object v) {
        call("setVar", index, v);
    }

    protected void bindAllocation(Allocation va, int slot) {
        call("bindAllocation", va, slot);
    }

    protected void invoke(int slot, FieldPacker v) {
        call("invoke", slot, v);
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        // The FieldPacker and LaunchOptions are dropped here, so the kernel never gets them, while
        // the library passes both to the launch.
        call("forEach", slot, ain, aout);
    }

    private void call(String name, Object... args) {
        try {
            for (Method m : kernel.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    m.invoke(kernel, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RSRuntimeException(e.getCause().toString());
        } catch (IllegalAccessException e) {
            throw new RSRuntimeException(e.toString());
        }
    }

    public static class LaunchOptions {
    }
}
