/*
 * Shows a plate in two swipeable pages, a K-line page and a constituent-stock page, which receive
 * the same launch extras. A one-pixel underline half the screen wide slides under the selected
 * page. While resumed, a runnable refreshes the visible page every 6 seconds during trading time.
 * A broadcast receiver turns pager swiping off while its touch-state extra is true. Both the
 * polling and the receiver are started in onResume and stopped in onPause, so they run only while
 * the screen is in front.
 */
package com.mirolin.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolin.android.R;
import com.mirolin.android.adapter.StockDetailPagerAdapter;
import com.mirolin.android.fragment.BaseFragment;
import com.mirolin.android.fragment.PlateStockFragment;
import com.mirolin.android.fragment.StockDaysFragment;
import com.mirolin.android.view.NDViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 板块详情：板块K线与成分股
 */
public class PlateDetailActivity extends BaseFragmentActivity {

	/**
	 * Page the indicator currently sits under; it is the start point of the next slide animation.
	 */
	private int mCurrIndex = 0;
	/**
	 * Pixel width of one tab, half the screen, so the indicator for page n starts at n * mOffset.
	 */
	private int mOffset = 0;
	private ImageView mIVIndicator = null;
	private NDViewPager mPager = null;
	private StockDetailPagerAdapter mPagerAdapter = null;
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	private TouchEventReceiver touchReceiver;
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plate_detail);

		Bundle bundle = getIntent().getExtras();
		// The id string is parsed as a decimal integer and only its low 24 bits are kept for the
		// title, zero-padded to six digits, so an id of 519 shows as 000519. Missing extras or a
		// non-numeric id throw here.
		int nSymbol = Integer.valueOf(bundle.getString(getString(R.string.key_stockId))) % 0x1000000;
		((TextView) findViewById(R.id.mid_title)).setText(bundle.getString(getString(R.string.key_stockName))
				+ String.format(" %06d", nSymbol));
		((ImageButton) findViewById(R.id.left_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		mIVIndicator = (ImageView) findViewById(R.id.ivIndicator);
		ViewGroup.LayoutParams lp = mIVIndicator.getLayoutParams();
		// There are two pages, so the indicator spans half the width, and that width is also the
		// step of each slide.
		lp.width = get_Width() / 2;
		lp.height = (int) pixel(1);
		mOffset = lp.width;

		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment fragment = new StockDaysFragment();
		// Both fragments get the same extras bundle as their arguments.
		fragment.setArguments(bundle);
		fragments.add(fragment);
		fragment = new PlateStockFragment();
		fragment.setArguments(bundle);
		fragments.add(fragment);
		mPager = (NDViewPager) findViewById(R.id.aViewPager);
		mPagerAdapter = new StockDetailPagerAdapter(getSupportFragmentManager(), fragments);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Slides from the old tab position to the new one. For example, on a 540-pixel
				// screen mOffset is 270, so going from page 0 to page 1 moves the indicator from 0
				// to 270. setFillAfter keeps it at the end position, because the view's layout
				// position never changes.
				Animation animation = new TranslateAnimation(mOffset * mCurrIndex, mOffset * position, 0, 0);
				mCurrIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(369);
				mIVIndicator.startAnimation(animation);
			}
		});

		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if (isTradingTime()) {
					refresh();
				}
				// Reposts itself every 6000 ms whether or not it refreshed, so polling keeps going
				// outside trading time and only the refresh is skipped.
				mHandler.postDelayed(this, 6000);
			}
		};
		touchReceiver = new TouchEventReceiver();
		intentFilter = new IntentFilter(getString(R.string.touchEventTag));
	}

	/**
	 * Forwards to whichever page is current. The adapter's getItem returns the fragment stored in
	 * its list rather than a new one.
	 */
	@Override
	public void refresh() {
		((BaseFragment) mPagerAdapter.getItem(mPager.getCurrentItem())).refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first poll comes 6 seconds after resuming, not immediately.
		mHandler.postDelayed(mRunnable, 6000);
		registerReceiver(touchReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunnable);
		// Matches the registration in onResume, so each resume/pause pair registers and
		// unregisters exactly once.
		unregisterReceiver(touchReceiver);
	}

	private class TouchEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Swiping is disabled while touchState is true. A broadcast without that extra counts
			// as false and re-enables swiping.
			mPager.setScroll(!intent.getBooleanExtra(getString(R.string.touchState), false));
		}
	}
}
