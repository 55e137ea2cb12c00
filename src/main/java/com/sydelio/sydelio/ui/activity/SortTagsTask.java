/*
 * Builds the recent-tags list from JSON on a worker thread, keeping only tags whose hash value
 * appears in sortOrder and ordering them by that position. Each tag's bitmap is loaded and its
 * purchased flag cleared before the list goes to RecentTagsActivity.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;

import com.sydelio.sydelio.model.BitmapSydelio;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class SortTagsTask extends AsyncTask<String, Void, List> {

	final RecentTagsActivity activity;
	private final JSONArray json;
	private final List sortOrder;

	public SortTagsTask(RecentTagsActivity activity, JSONArray json, List sortOrder) {
		super();
		this.activity = activity;
		this.json = json;
		this.sortOrder = sortOrder;
	}

	private BitmapSydelio parseTag(JSONObject obj) {
		BitmapSydelio tag = new BitmapSydelio(obj);
		tag.loadBitmap(activity, 200);
		return tag;
	}

	@Override
	protected List doInBackground(String... params) {
		// A TreeMap keyed by position in sortOrder returns its values in ascending order of
		// position.
		TreeMap<Integer, BitmapSydelio> map = new TreeMap<Integer, BitmapSydelio>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject obj = json.optJSONObject(i);
			if (obj != null) {
				BitmapSydelio tag = parseTag(obj);
				// Example: sortOrder [h2, h1] with JSON [h1, h2, h3] gives [h2, h1], while h3 gets
				// -1 and is left out.
				int pos = sortOrder.indexOf(tag.getHashValue());
				tag.setPurchased(false);
				if (pos >= 0) {
					// Two tags with the same hash share a position, so the later one replaces the
					// earlier.
					map.put(pos, tag);
				}
			}
		}
		return new ArrayList<BitmapSydelio>(map.values());
	}

	@Override
	protected void onPostExecute(List result) {
		activity.setItems(result);
		activity.setRefreshing(false);
	}

}
