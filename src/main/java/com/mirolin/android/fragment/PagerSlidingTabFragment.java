/*
 * Base fragment for screens that show a ViewPager of child fragments under a PagerSlidingTabStrip.
 * A subclass supplies a layout containing the viewpager and psts_indicator views and calls
 * super.onViewCreated, which finds them and creates an empty listFragment. It then adds its pages
 * and calls onSlidingPager with titles in the same order. Selecting a page recolors the tab titles
 * and calls refresh, which a subclass can override to update the visible page.
 */
package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.mirolin.android.R;

import java.util.ArrayList;
import java.util.List;

public class PagerSlidingTabFragment extends BaseFragment {

	protected List<BaseFragment> listFragment;
	protected PagerSlidingTabStrip psTabs;
	protected ViewPager mViewPager = null;
	protected SlidingPagerAdapter pagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Subclasses must return a layout containing the viewpager and psts_indicator views,
		// because onViewCreated looks both up.
		return new TextView(getActivity());
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		psTabs = (PagerSlidingTabStrip) view.findViewById(R.id.psts_indicator); 

		ViewGroup.LayoutParams layoutParams = psTabs.getLayoutParams();
		layoutParams.height = (int) pixel(40);
		psTabs.setLayoutParams(layoutParams);
		
		listFragment = new ArrayList<BaseFragment>();
	}
	
	protected void onSlidingPager(String[] titles) {
		// The adapter keeps a reference to listFragment and takes its count from it, so pages must
		// be added before this call; the strip is bound only after the pager has its adapter.
		pagerAdapter = new SlidingPagerAdapter(getChildFragmentManager(), titles, listFragment);
		mViewPager.setAdapter(pagerAdapter);
		psTabs.setViewPager(mViewPager);
		
		psTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateTextStyle(position);
				refresh();
			}

		});
		
		setTabsValue();
		
		// Colors the initial tab, since onPageSelected is not called for the page shown at start.
		updateTextStyle(mViewPager.getCurrentItem());
	}
	
	/**
	 * 分页器中实际显示的页面：界面重建后是恢复的那个，而不是 listFragment 中新建的
	 */
	protected Fragment pageFragment(int position) {
		// FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
		// so with pager id 7, page 2 is found under android:switcher:7:2.
		return getChildFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
	}
	
	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	protected void setTabsValue() {
		psTabs.setDividerColor(getResources().getColor(R.color.DividerColor));
		psTabs.setUnderlineHeight((int) pixel(0.2f));
		psTabs.setIndicatorHeight((int) pixel(1.5f));
		psTabs.setTextSize((int) pixel(15));
		psTabs.setTextColor(getResources().getColor(R.color.NDWhite));
		psTabs.setUnderlineColor(getResources().getColor(R.color.NDGray));
		psTabs.setIndicatorColor(getResources().getColor(R.color.NDBlueIndicator));
	}
	
	/**
	 * 设置选中的picker的样式
	 */
	protected void updateTextStyle(int position) {
		// 高亮选中的Picker
		LinearLayout pickerLinearLayout = (LinearLayout) psTabs.getChildAt(0);
		// The strip's first child is taken as the row of tab views; the title at the selected
		// index turns white and the rest turn gray.
		for (int i = 0; i < pickerLinearLayout.getChildCount(); i++) {
			View v = pickerLinearLayout.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				if (position == i) {
					tv.setTextColor(getResources().getColor(R.color.NDWhite));
				} else {
					tv.setTextColor(getResources().getColor(R.color.NDGray));
				}
			}
		}
	}
	
	public class SlidingPagerAdapter extends FragmentPagerAdapter {

		private String titles[];
		private List<BaseFragment> fragments;
		
		public SlidingPagerAdapter(FragmentManager fm, String[] mTitles, List<BaseFragment> list) {
			super(fm);
			titles = mTitles;
			fragments = list;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// titles must hold at least as many entries as fragments, since the page count comes
			// from the list.
			return titles[position];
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
}
