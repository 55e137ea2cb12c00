package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;
import com.google.android.gms.internal.jg;
import com.google.android.gms.plus.internal.PlusCommonExtras;

final class e implements com.google.android.gms.common.api.h {
    e() {
    }

    @Override
    public int a() {
        return 2;
    }

    @Override
    public com.google.android.gms.common.api.g a(Context context, Looper looper, jg clientSettings, Object options, r connectionCallbacks, s onConnectionFailedListener) {
        // Narrows the generic options to f; passing any other options type throws
        // ClassCastException.
        return a(context, looper, clientSettings, (f) options, connectionCallbacks, onConnectionFailedListener);
    }

    public com.google.android.gms.plus.internal.i a(Context context, Looper looper, jg clientSettings, f options, r connectionCallbacks, s onConnectionFailedListener) {
        // Null options are accepted and replaced by the default f, which has a null a and an empty
        // b.
        if (options == null) {
            options = new f();
        }
        // options.b is copied into a new String array. An empty array and the package name given
        // twice fill the other slots.
        return new com.google.android.gms.plus.internal.i(context, looper, connectionCallbacks, onConnectionFailedListener, new com.google.android.gms.plus.internal.h(clientSettings.a(), clientSettings.c(), (String[]) options.b.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()));
    }
}
