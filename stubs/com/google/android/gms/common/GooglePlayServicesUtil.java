// Stand-in for Google Play services' availability check.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** The stand-in is always present. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
