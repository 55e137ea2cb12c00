package com.sydelio.sydelio.ui.activity;

class SplashContinueRunnable implements Runnable {

	final SplashScreenActivity activity;

	SplashContinueRunnable(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Wraps launchNext so it can be posted and run later.
		activity.launchNext();
	}

}
