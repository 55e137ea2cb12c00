/*
 * Serves help pages to the pager from a list the caller supplies. The page count is the list's
 * size. Each entry is cast to Fragment in getItem, so an entry of any other type throws
 * ClassCastException.
 */
package com.sydelio.sydelio.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HelpPagerAdapter extends FragmentPagerAdapter {
	final HelpActivity activity;
	
	private final List pages;
	
	public HelpPagerAdapter(final HelpActivity activity, final FragmentManager fm, final List pages) {
		super(fm);
		this.activity = activity;
		this.pages = pages;
	}
	
	@Override
	public Fragment getItem(int i) {
		return (Fragment) pages.get(i);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
