/*
 * Handles the server's reply to deleting the current tag. On success it resets the tag, then
 * either closes the screen for a shared item or redraws the view; on failure it reports the error
 * and may reload details.
 */
package com.sydelio.sydelio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.network.ResultListener;

import org.json.JSONObject;

class TagDeleteResponseHandler implements ResultListener {

	final ViewSydelioActivity activity;

	TagDeleteResponseHandler(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int taskKey, JSONObject json) {
		// finishRequest runs before any branch, so every reply releases the pending request.
		activity.finishRequest();
		int success = json.optInt("success", 0);
		if (success == 1) {
			String hashValue = activity.sydelio.getHashValue();
			// The tag is replaced by a new Sydelio(2) that keeps only the hash value; no other
			// field carries over.
			activity.sydelio = new Sydelio(2);
			activity.sydelio.setHashValue(hashValue);
			// The reset tag also replaces the app's current tag.
			activity.getSydelioApplication().setCurrentSydelio(activity.sydelio);
			if (activity.hasSharedItem()) {
				// With a shared item, the caller gets RESULT_CANCELED and this screen closes.
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			} else {
				activity.updateView(0L);
			}
		} else {
			String error = json.optString("message", activity.getString(R.string.default_error_message));
			if (success == -2) {
				// Unlike the create handler, -2 does not return early, but the reload below runs
				// only for 0.
				activity.redirectToLogin("Error. Please sign in again.");
			} else {
				Toast.makeText(activity.getApplication(), error, Toast.LENGTH_SHORT).show();
			}

			// A reply with no success field counts as 0, so it reloads too.
			if (success == 0) {
				activity.fetchDetails();
			}
		}
	}
	
	@Override
	public Context getApplicationContext() {
		return activity;
	}

}
