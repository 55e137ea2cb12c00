// Stand-in for Google Play services' GoogleAuthUtil: a token naming a Google account of the device; no Google call.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
            if (a.name.equals(accountName)) {
                return "standin-token:" + accountName;
            }
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }

    // Tokens are not cached here, so there is nothing to drop.
    public static void invalidateToken(Context context, String token) {
    }
}
