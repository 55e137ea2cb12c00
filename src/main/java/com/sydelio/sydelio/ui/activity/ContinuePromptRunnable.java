/*
 * Makes the status view visible and plays the continue-prompt animation on it, loading the
 * animation from resources again on each run.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydelio.sydelio.R;

class ContinuePromptRunnable implements Runnable {
	
	final CamActivity activity;
	
	ContinuePromptRunnable(final CamActivity activity) {
		this.activity = activity;	
	}
	
	@Override
	public void run() {
		final Animation animation = AnimationUtils.loadAnimation(
				activity, R.anim.continue_prompt_animation);
		// Visibility is set before the animation starts so the animation is seen.
		activity.statusView.setVisibility(View.VISIBLE);
		activity.statusView.startAnimation(animation);
	}
}
