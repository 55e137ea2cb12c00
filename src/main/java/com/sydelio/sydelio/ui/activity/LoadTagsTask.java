/*
 * Turns a JSON array of tag objects into BitmapSydelio items on a worker thread, loading each
 * item's bitmap as it goes. It then hands the list to MyTagsActivity and clears its loading
 * indicators.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;
import android.view.View;

import com.sydelio.sydelio.model.BitmapSydelio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadTagsTask extends AsyncTask<String, Void, List> {

	final MyTagsActivity activity;
	private final JSONArray json;

	public LoadTagsTask(MyTagsActivity activity, JSONArray json) {
		super();
		this.activity = activity;
		this.json = json;
	}

	private BitmapSydelio parseTag(JSONObject obj) {
		BitmapSydelio tag = new BitmapSydelio(obj);
		// The bitmap is loaded here, inside doInBackground, so its cost stays off the UI thread.
		tag.loadBitmap(activity, 200);
		return tag;
	}

	@Override
	protected List doInBackground(String... params) {
		List<BitmapSydelio> tags = new ArrayList<BitmapSydelio>();
		for (int i = 0; i < json.length(); i++) {
			// optJSONObject gives null for entries that are not objects, and those entries are
			// skipped instead of failing the whole load.
			JSONObject obj = json.optJSONObject(i);
			if (obj != null) {
				BitmapSydelio tag = parseTag(obj);
				// move purchased to front
				if (tag.isPurchased()) {
					// Inserting at index 0 reverses purchased tags among themselves: purchased
					// input [A, B] becomes [B, A], while unpurchased tags keep their order after
					// them.
					tags.add(0, tag);
				} else {
					tags.add(tag);
				}
			}
		}
		return tags;
	}

	@Override
	protected void onPostExecute(List result) {
		activity.setItems(result);
		// The spinner is hidden and refreshing ends only after the items are set.
		activity.progressBar.setVisibility(View.INVISIBLE);
		activity.setRefreshing(false);
	}

}
