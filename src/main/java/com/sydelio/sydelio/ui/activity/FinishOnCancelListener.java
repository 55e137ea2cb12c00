/*
 * Closes the splash screen when its dialog is cancelled, for example by the back key, rather than
 * merely dismissed.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final SplashScreenActivity activity;

	FinishOnCancelListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
