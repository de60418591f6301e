package com.bradenex.xbus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the search tab, one fragment each, in the order of the list.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public SearchPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		// The list is stored as given, not copied; page i is fragments.get(i), and
		// FragmentPagerAdapter tags each page by that position.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
