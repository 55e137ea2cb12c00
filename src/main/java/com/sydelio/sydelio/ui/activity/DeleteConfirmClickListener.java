package com.sydelio.sydelio.ui.activity;

import android.view.View;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

import java.util.List;

/**
 * Confirm button of the delete dialog.
 */
class DeleteConfirmClickListener implements View.OnClickListener {

	final MyTagsActivity activity;
	final ConfirmDialog dialog;
	final List tags;

	DeleteConfirmClickListener(MyTagsActivity activity, ConfirmDialog dialog, List tags) {
		this.activity = activity;
		this.dialog = dialog;
		this.tags = tags;
	}

	@Override
	public void onClick(View view) {
		// The dialog is dismissed first, so it is gone even if deleteMeshtags throws.
		dialog.dismiss();
		activity.deleteMeshtags(tags);
	}

}
