/*
 * Shows a two-page swipeable pager of buy and sell pool lists, both set to the day pool type. The
 * pages go into the inherited listFragment and are then handed to onSlidingPager with their tab
 * titles; refresh reloads only the page currently shown.
 */
package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirolin.android.R;

/**
 *
 * 日K买卖策略
 */
public class DayKBSFragment extends PagerSlidingTabFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_daykbs, container, false);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The add order fixes the page indices: the buy pool becomes page 0 and the sell pool page
		// 1, which the casts in refresh depend on.
		PoolBuyFragment pPoolFragment = new PoolBuyFragment();
		pPoolFragment.mPoolType = BSPoolFragment.BSPoolType.BS_POOL_DAY;
		listFragment.add(pPoolFragment);
		
		PoolSellFragment pSellFragment = new PoolSellFragment();
		pSellFragment.mPoolType = BSPoolFragment.BSPoolType.BS_POOL_DAY;
		listFragment.add(pSellFragment);
		
		this.onSlidingPager(new String[]{"做多池","做空池"});
	}
	
	@Override
	public void refresh() {
		// Nothing is refreshed until the pager exists, since the current page index comes from it.
		if (mViewPager == null)
			return;
		int index = mViewPager.getCurrentItem();
		Fragment fragment = pageFragment(index);
		if (fragment != null){
			if(index == 0){
				PoolBuyFragment pPoolFragment = (PoolBuyFragment)fragment;
				pPoolFragment.refresh();
			}
			else if (index == 1) {
				PoolSellFragment pSellFragment = (PoolSellFragment)fragment;
				pSellFragment.refresh();
			}
		}
	}
}
