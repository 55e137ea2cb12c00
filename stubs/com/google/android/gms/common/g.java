// Stand-in for Google Play services' availability check (GooglePlayServicesUtil, obfuscated name g).
package com.google.android.gms.common;

import android.content.Context;

public class g {
    /** isGooglePlayServicesAvailable: 0 (SUCCESS), the stand-in is always present */
    public static int a(Context context) {
        return 0;
    }
}
