/*
 * Serves a fixed list of prebuilt fragments to a ViewPager by index. The count is the list's size,
 * and getItem returns the list's own instance rather than creating one. The list is kept by
 * reference, not copied.
 */
package com.mirolin.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class StockDetailPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public StockDetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
