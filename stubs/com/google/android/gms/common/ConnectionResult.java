// Stand-in for Google Play services' ConnectionResult: a failed connect whose resolution asks for a Google account.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final Intent resolution;
    private final SharedPreferences.Editor onResolved;

    public ConnectionResult(Intent resolution, SharedPreferences.Editor onResolved) {
        this.resolution = resolution;
        this.onResolved = onResolved;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    // The account asked for here is taken by the next connect.
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        onResolved.apply();
        activity.startActivityForResult(resolution, requestCode);
    }
}
