// Stand-in for Google Play services' GoogleApiClient: connects with a Google account of the device (AccountManager).
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connector = new Runnable() {
        @Override
        public void run() {
            finishConnect();
        }
    };
    private volatile boolean connecting;
    private volatile String account;

    GoogleApiClient(Builder config) {
        this.config = config;
    }

    // The default account, kept like Play services keeps it: absent = take the device's first, "" = ask.
    private SharedPreferences prefs() {
        return config.context.getSharedPreferences("gms_standin", Context.MODE_PRIVATE);
    }

    public void connect() {
        connecting = true;
        handler.post(connector);
    }

    public void disconnect() {
        handler.removeCallbacks(connector);
        connecting = false;
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** For Plus.AccountApi.clearDefaultAccount: the next connect asks for an account */
    public void clearDefaultAccount() {
        prefs().edit().putString("account", "").apply();
    }

    public String getAccountName() {
        return account;
    }

    private void finishConnect() {
        connecting = false;
        String chosen = prefs().getString("account", null);
        for (Account a : AccountManager.get(config.context).getAccountsByType("com.google")) {
            if (chosen == null || a.name.equals(chosen)) {
                prefs().edit().putString("account", a.name).apply();
                account = a.name;
                config.callbacks.onConnected(null);
                return;
            }
        }
        config.failedListener.onConnectionFailed(new ConnectionResult(AccountManager.newChooseAccountIntent(
                null, null, new String[]{"com.google"}, null, null, null, null), prefs().edit().remove("account")));
    }
}
