package com.google.android.gms.plus;

import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.p;

public abstract class h extends m {
    public h(p client) {
        // Every subclass is bound to d.a together with the client it is given.
        super(d.a, client);
    }
}
