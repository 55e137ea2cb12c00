/*
 * Keeps the account's id, secret and display name cached on the SydelioApplication object, backed
 * by a private SharedPreferences file named by a string resource. Each getter reads the cache
 * first and, on its "not loaded" marker, calls loadAccount to fill all three fields from
 * preferences before reading again. saveAccount and clearAccount update the cache and the
 * preferences together, so later getters see the new values without rereading.
 */
package com.sydelio.sydelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.R;

public class AccountPrefs {

    public static long getSydelioId(SydelioApplication app) {
        long res = app.getSydelioId();

        // -1 is the "not loaded" marker; loadAccount stores 0 when the id key is absent, so a
        // missing account gives 0 and later calls skip the reload.
        if (res == -1) {
            loadAccount(app);
            res = app.getSydelioId();
        }

        return res;
    }

    public static void saveAccount(SydelioApplication app, long sydelioId, String accountSecret, String displayName) {
        Resources res = app.getResources();
        SharedPreferences sharedPref = app.getSharedPreferences(
                res.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        app.setDisplayName(displayName);
        app.setAccountSecret(accountSecret);
        app.setSydelioId(sydelioId);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(
                res.getString(R.string.display_name),
                displayName);
        editor.putString(
                res.getString(R.string.sydelio_account_secret),
                accountSecret);
        editor.putLong(
                res.getString(R.string.sydelio_id),
                sydelioId);
        // commit writes synchronously, blocking the calling thread until the file is written; its
        // boolean result is not checked.
        editor.commit();
    }

    public static String getAccountSecret(SydelioApplication app) {
        String res = app.getAccountSecret();
        // null means not yet loaded; afterwards this holds the stored secret or the
        // setting_not_found text, never null again unless that resource or stored value is null.
        if (res == null) {
            loadAccount(app);
            res = app.getAccountSecret();
        }

        return res;
    }

    public static String getDisplayName(SydelioApplication app) {
        String res = app.getDisplayName();
        if (res == null) {
            loadAccount(app);
            res = app.getDisplayName();
        }

        return res;
    }

    /**
     * Writes the same placeholders loadAccount uses as defaults instead of removing keys, so a
     * cleared account reads back as not-found text with id 0.
     */
    public static void clearAccount(SydelioApplication app) {
        Resources res = app.getResources();
        SharedPreferences sharedPref = app.getSharedPreferences(
                res.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String notFound = res.getString(R.string.setting_not_found);

        app.setDisplayName(notFound);
        app.setAccountSecret(notFound);
        app.setSydelioId(0L);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(
                res.getString(R.string.display_name),
                notFound);
        editor.putString(
                res.getString(R.string.sydelio_account_secret),
                notFound);
        editor.putLong(
                res.getString(R.string.sydelio_id),
                0L);
        editor.commit();
    }

    /**
     * Overwrites all three cached fields at once, including any that a caller had already set.
     */
    private static void loadAccount(SydelioApplication app) {
        Resources res = app.getResources();
        SharedPreferences sharedPref = app.getSharedPreferences(
                res.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String notFound = res.getString(R.string.setting_not_found);

        String displayName = sharedPref.getString(
                res.getString(R.string.display_name),
                notFound);
        String accountSecret = sharedPref.getString(
                res.getString(R.string.sydelio_account_secret),
                notFound);
        Long sydelioId = sharedPref.getLong(
                res.getString(R.string.sydelio_id),
                0);

        app.setDisplayName(displayName);
        app.setAccountSecret(accountSecret);
        app.setSydelioId(sydelioId);
    }
}
