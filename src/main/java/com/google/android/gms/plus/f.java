package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

public final class f implements com.google.android.gms.common.api.f {
    final String a;
    final Set b;

    f() {
        this.a = null;
        this.b = new HashSet();
    }

    /**
     * Keeps the builder's own set by reference, so later changes to the builder's set show here.
     */
    private f(g builder) {
        this.a = builder.a;
        this.b = builder.b;
    }

    public static g a() {
        return new g();
    }
}
