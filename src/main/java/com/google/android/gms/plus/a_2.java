package com.google.android.gms.plus;

import com.google.android.gms.common.api.p;
import com.google.android.gms.common.api.t;

public interface a_2 {
    t a(p client);

    /**
     * Deprecated, so callers compiling against this method get a compiler warning.
     */
    @Deprecated
    void b(p client);

    String c(p client);
}
