package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** Asks for an image to load; DebugActivity.onActivityResult reads it back (request code 1). */
class LoadClickListener implements View.OnClickListener {
	
	final DebugActivity activity;
	
	LoadClickListener(final DebugActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}
}
