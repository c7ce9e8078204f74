/*
 * Market tab that holds four strategy pages in a sliding pager, plus two buttons: one sends a
 * side-slip broadcast and one opens the search screen. A Handler polls every 6000 ms between
 * onResume and onPause and asks only the visible page to refresh. refresh finds the page the pager
 * actually shows and casts it by position, so the order of listFragment additions must match those
 * casts.
 */
package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.activity.SearchActivity;

public class NDMarketFragment extends PagerSlidingTabFragment {
	
	private Handler mHandler = null;
	private Runnable mRunable = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_market, container, false);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// super.onViewCreated creates listFragment, so these adds must follow it; their order
		// fixes each page's position and title.
		IndicesFragment mIndicesFragment = new IndicesFragment();
		listFragment.add(mIndicesFragment);
		PlateFragment mPlateFragment = new PlateFragment();
		listFragment.add(mPlateFragment);
		DayKBSFragment mDayKBSFragment = new DayKBSFragment();
		listFragment.add(mDayKBSFragment);
		HourBSFragment mHourBSFragment = new HourBSFragment();
		listFragment.add(mHourBSFragment);
		
		String[] strings = {"行情策略", "板块策略", "日线多空", "小时多空"};
		onSlidingPager(strings);
		
		mHandler = new Handler();
		
		mRunable = new Runnable() {
			@Override
			public void run() {
				// The check passes when App.isMarketOpening is true or checknet returns 2, and
				// refreshes only inside isTradingTime; the runnable reposts itself either way, so
				// polling goes on until onPause removes it.
				if (App.isMarketOpening() || 2 == App.checknet(getActivity().getApplicationContext())) {
					if (isTradingTime()) {
						refresh();
					}
				}
				
				mHandler.postDelayed(this, 6000);
			}
		};
		
		ImageButton ibSet = (ImageButton) view.findViewById(R.id.ibSet);
		ibSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(getString(R.string.SideSlipBroadcast));
				intent.putExtra("isOpen", true);
				getActivity().sendBroadcast(intent);
			}
		});
		
		ImageButton ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
		ibSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivityForResult(intent,0);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first poll runs 6000 ms after resuming; onPause removes the pending runnable so
		// nothing polls while paused.
		mHandler.postDelayed(mRunable, 6000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunable);
	}
	
	@Override
	public void refresh() {
		int position = mViewPager.getCurrentItem();
		Fragment fragment = pageFragment(position);
		// pageFragment returns null until the pager has added that page, in which case nothing
		// refreshes.
		if (fragment == null) {
			return;
		}
		if (position == 0) {
			IndicesFragment indicesFragment = (IndicesFragment) fragment;
			indicesFragment.refresh();
		} else if (position == 1) {
			PlateFragment plateFragment = (PlateFragment) fragment;
			plateFragment.refresh();
		} else if (position == 2) {
			DayKBSFragment dayKBSFragment = (DayKBSFragment) fragment;
			dayKBSFragment.refresh();
		} else if (position == 3) {
			HourBSFragment hourBSFragment = (HourBSFragment) fragment;
			hourBSFragment.refresh();
		}
	}
}
