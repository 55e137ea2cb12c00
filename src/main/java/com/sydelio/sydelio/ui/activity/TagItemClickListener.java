package com.sydelio.sydelio.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.sydelio.sydelio.model.BitmapSydelio;

class TagItemClickListener implements AdapterView.OnItemClickListener {

	final BaseListActivity host;

	TagItemClickListener(BaseListActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter must hold BitmapSydelio items, or this cast throws.
		BitmapSydelio tag = (BitmapSydelio) adapter.getItemAtPosition(position);
		tag.clearBitmap();
		host.getSydelioApplication().setCurrentSydelio(tag);

		// The tag's bitmap is reloaded off the UI thread after the save, and the host opens it
		// when that finishes.
		new OpenTagTask(host).execute(tag);
	}

}
