package com.google.android.gms.plus;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.a;
import com.google.android.gms.internal.jh;
import com.google.android.gms.internal.jm;
import com.google.android.gms.internal.jn;
import com.google.android.gms.internal.jo;
import com.google.android.gms.internal.jp;

public final class d {
    public static final com.google.android.gms.common.api.i a = new com.google.android.gms.common.api.i();
    static final com.google.android.gms.common.api.h b = new e();
    /**
     * Built from b and a, so both must be initialised first. Static fields initialise in textual
     * order, so keep those two above this line.
     */
    public static final a c = new a(com.google.android.gms.plus.d.b, com.google.android.gms.plus.d.a);
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope e = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final b f = new jo();
    public static final c g = new jp();
    public static final a_2 h = new jh();
    public static final j i = new jn();
    public static final i j = new jm();
}
