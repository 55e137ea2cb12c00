package com.sydelio.sydelio.ui.activity;

import android.view.View;

/**
 * Hides the given view on any click, then clears the host's shared item.
 */
class ViewHideClickListener implements View.OnClickListener {

	final BaseListActivity host;
	final View view;

	ViewHideClickListener(BaseListActivity host, View view) {
		this.host = host;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.setVisibility(View.GONE);
		host.clearSharedItem();
	}

}
