/*
 * On a worker thread, invalidates the user's cached Google OAuth token and revokes the app's
 * access. It then gives the activity a fresh, connecting API client and notifies the activity.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

class RevokeAccessTask extends AsyncTask<Void, Void, Void> {

	final SignInActivity activity;

	RevokeAccessTask(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String scope = "oauth2: https://www.googleapis.com/auth/userinfo.profile email";
			String token = GoogleAuthUtil.getToken(activity,
					Plus.AccountApi.getAccountName(activity.apiClient), scope);
			// Token failures are only logged; the revoke below runs either way.
			GoogleAuthUtil.invalidateToken(activity, token);
		} catch (GoogleAuthException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Plus.AccountApi.revokeAccessAndDisconnect(activity.apiClient);
		// The revoked client is replaced by a new one whose callbacks go to the same activity.
		activity.apiClient = activity.buildApiClient();
		activity.apiClient.connect();

		// updateLoginMode and onAccessRevoked are called from this worker thread, not the UI thread.
		activity.updateLoginMode();

		activity.onAccessRevoked();
		return null;
	}

}
