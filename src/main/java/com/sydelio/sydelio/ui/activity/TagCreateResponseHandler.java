/*
 * Handles the server's reply to a create request. On success it fills in the current tag's
 * lifetime, creation time and tier from the reply, makes the signed-in user its owner, and
 * republishes it as the app's current tag. On failure it shows a limit dialog, redirects to
 * sign-in or shows a toast, and reloads the details after a generic failure.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Context;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.network.ResultListener;
import com.sydelio.sydelio.util.AccountPrefs;

import org.json.JSONObject;

/**
 * Handles the server reply to creating a tag and updates activity.sydelio in place.
 */
class TagCreateResponseHandler implements ResultListener {

	final ViewSydelioActivity activity;

	TagCreateResponseHandler(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskKey, JSONObject json) {
		// The request is finished before any branch, so every outcome releases it, including the
		// early return.
		activity.finishRequest();
		int success = json.optInt("success", 0);
		if (success == 1) {
			// Status and display name are set locally, not read from the reply.
			activity.sydelio.setStatus(4);
			// Missing fields default to 0, or to an empty tier.
			activity.sydelio.setLifetime(json.optLong("lifetime", 0));
			activity.sydelio.setTimeCreated(json.optLong(
					"time_created", 0));
			activity.sydelio.setTier(json.optString("tier", ""));
			activity.sydelio.setDisplayName("Anonymous");
			activity.sydelio.setOwnerId(AccountPrefs.getSydelioId(activity.getSydelioApplication()));
			activity.getSydelioApplication().setCurrentSydelio(activity.sydelio);
			activity.onEditOrClaim();
		} else {
			String error = json.optString("message", activity.getString(R.string.default_error_message));
			if (success == -3) {
				// For code -3, the count comes from sydelio_limit, or 30 if that is absent, giving
				// for example "You're using 30 tags...".
				int count = json.optInt("sydelio_limit", 30);
				String message = "You're using " + count + " tags, which is the maximum allowed for one user. Please delete some and try again.";
				activity.showDialog("Limit Reached", message);
			} else if (success == -2) {
				activity.redirectToLogin("Error. Please sign in again");
				// Code -2 returns at once and skips the rest of the handling.
				return;
			} else {
				Toast.makeText(activity.getApplication(), error, Toast.LENGTH_SHORT).show();
			}

			// Only code 0, which also covers a reply with no success field, reloads details; -3
			// and other codes just show their message.
			if (success == 0) {
				activity.fetchDetails();
			}
		}
	}
	
	@Override
	public Context getApplicationContext() {
		// Returns the activity itself rather than its application context.
		return activity;
	}

}
