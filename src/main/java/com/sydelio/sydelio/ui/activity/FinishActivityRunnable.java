/*
 * Closes the given ViewSydelioActivity when run, so a finish can be posted to a Handler and happen
 * later.
 */
package com.sydelio.sydelio.ui.activity;

class FinishActivityRunnable implements Runnable {

	final ViewSydelioActivity activity;

	FinishActivityRunnable(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}

}
