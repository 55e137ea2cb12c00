// Stand-in for Google Play services' Plus: the API handle and AccountApi of the sign-in stand-in.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    public static final Object API = new Object();
    public static final Account AccountApi = new Account();

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static class Account {
        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.clearDefaultAccount();
            client.disconnect();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }

        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
