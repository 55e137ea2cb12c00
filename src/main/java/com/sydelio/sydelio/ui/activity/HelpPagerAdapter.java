package com.sydelio.sydelio.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.ag;
import android.support.v4.app.ao;

import java.util.List;

public class HelpPagerAdapter extends ao {
	final HelpActivity activity;
	
	private final List pages;
	
	public HelpPagerAdapter(final HelpActivity activity, final ag fm, final List pages) {
		super(fm);
		this.activity = activity;
		this.pages = pages;
	}
	
	/**
	 * The index must be below pages.size(), and every element of pages must be a Fragment or the
	 * cast fails.
	 */
	@Override
	public Fragment a(int i) {
		return (Fragment) pages.get(i);
	}

	@Override
	public int b() {
		return pages.size();
	}
}
