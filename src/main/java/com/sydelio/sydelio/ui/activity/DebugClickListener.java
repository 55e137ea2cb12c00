/*
 * On any click, sends the debug screen's loaded bitmap to its worker for decoding.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

class DebugClickListener implements View.OnClickListener {
	
	final DebugActivity activity;
	
	DebugClickListener(final DebugActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.worker.decodeBitmap(activity.loadedBitmap);
	}
}
