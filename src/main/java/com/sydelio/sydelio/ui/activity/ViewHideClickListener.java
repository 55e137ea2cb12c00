package com.sydelio.sydelio.ui.activity;

import android.view.View;

/**
 * Hides the given view on any click, then tells the host so it can react.
 */
class ViewHideClickListener implements View.OnClickListener {

	final TagHostActivity host;
	final View view;

	ViewHideClickListener(TagHostActivity host, View view) {
		this.host = host;
		this.view = view;
	}

	@Override
	public void onClick(View arg0) {
		view.setVisibility(View.GONE);
		host.onViewHidden();
	}

}
