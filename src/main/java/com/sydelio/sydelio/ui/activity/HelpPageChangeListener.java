/*
 * Shows the left arrow on every page except index 0. Shows the right arrow on every page except
 * index 3. On index 3 the bottom text switches from a swipe hint to a tap prompt.
 */
package com.sydelio.sydelio.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;

/**
 * Keeps the arrows and bottom text in step with the help pager. Only onPageSelected
 * acts.
 */
class HelpPageChangeListener implements ViewPager.OnPageChangeListener {

	final HelpActivity activity;
	
	HelpPageChangeListener(final HelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pageNum, float offsetPercentage,
			int offsetPixels) {
	}

	@Override
	public void onPageSelected(int pageNum) {
		final ImageView leftArrow = (ImageView) activity
				.findViewById(R.id.leftArrowView);
		final ImageView rightArrow = (ImageView) activity
				.findViewById(R.id.rightArrowView);
		final TextView bottomText = (TextView) activity
				.findViewById(R.id.bottomTextView);
		
		// Arrow visibility is set both ways on every selection, so a page shows the right state
		// whichever page came before it.
		if (pageNum == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}
	
		// Index 3 is treated as the last page, which matches the pager only when its adapter holds
		// four pages.
		if (pageNum == 3) {
			rightArrow.setVisibility(View.INVISIBLE);
			bottomText.setText("Tap to continue");
		} else {
			rightArrow.setVisibility(View.VISIBLE);
			bottomText.setText("Swipe for more");
		}
	}

}
