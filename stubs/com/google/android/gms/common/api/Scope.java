// Stand-in for Google Play services' Scope: names an OAuth scope; the sign-in stand-in grants every scope.
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
