/*
 * Shows a detail screen for one index. A pager holds an intraday fragment at page 0 and a K-line
 * fragment at page 1, with a thin indicator that slides between the two halves of the screen. In
 * portrait, swiping between pages is allowed unless a broadcast reports a touch held inside a
 * chart. In landscape the indicator gives way to a selector button and a slide-in list of chart
 * types; a pick there sets the page and the K-line style. onCreate builds the indicator, pager and
 * list before orientationLandscape(false) runs, because that method uses all of them. onResume
 * starts a six-second refresh loop and registers the touch receiver, and onPause undoes both.
 */
package com.mirolin.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolin.android.R;
import com.mirolin.android.adapter.StockDetailPagerAdapter;
import com.mirolin.android.fragment.StockDaysFragment;
import com.mirolin.android.fragment.StockTimeFragment;
import com.mirolin.android.view.NDViewPager;

import java.util.ArrayList;
import java.util.List;

public class IndicesDetailActivity extends BaseFragmentActivity {
	private int mCurrIndex = 0;
	private int mOffset = 0;
	private ImageView mIVIndicator = null;
	private List<Fragment> mFragmentList = null;
	private NDViewPager mPager = null;
	private StockDetailPagerAdapter mPagerAdapter = null;
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	private	String mStockId;
	
	/**
	 * List labels: index 0 is the intraday chart (page 0) and indices 1–7 are K-line styles shown
	 * on page 1.
	 */
	String[] strKLines = {"分时","日K","5分钟","15分钟","30分钟","60分钟","周K","月K"};
	
	private ListView mListView = null;
	private ListAdapter listAdapter = null;
	private Button mBtnSel = null;
	private Button mBtnShow = null;
	/**
	 * True when the next buttonClick should show the list; isShowListView flips it on each call.
	 */
	private boolean bShowListV = true;
	/**
	 * Set by orientationLandscape; while true, the touch listener and the receiver both keep the
	 * pager from swiping.
	 */
	private boolean bHorizontal = false;
	
	private TouchEventReceiver touchReceiver;
	private IntentFilter intentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indices_detail);

		setTitleBarBackgroundImage();
		
		Bundle bundle = this.getIntent().getExtras();
		mStockId = bundle.getString(getString(R.string.key_stockId));
		
		// The id is parsed as an int and only its low 24 bits (modulo 16777216) become the code,
		// padded to six digits, e.g. 17377216 gives " 600000" and 1 gives " 000001".
		int nSymbol = Integer.valueOf(mStockId);
		nSymbol = nSymbol % (256*256*256);
		String code = bundle.getString(getString(R.string.key_stockName))+ String.format(" %06d", nSymbol);
		TextView tv = (TextView)findViewById(R.id.mid_title);
		tv.setText(code);
		
		ImageButton back = (ImageButton)findViewById(R.id.left_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		this.viewPagesIndicator();
		this.viewPagesSwitch();
		this.updateTimer();
		
		touchReceiver = new TouchEventReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.touchEventTag));
		
		mListView = (ListView)this.findViewById(R.id.listViewStock);
		if ( mListView != null ) {
			mListView.setVisibility(View.INVISIBLE);
			listAdapter = new ListAdapter(strKLines);
			// pixel() comes from the base activity and converts the given size to pixels for the
			// row height and widths below.
			listAdapter.cellHeigh = (int)this.pixel(30);
			mListView.setAdapter(listAdapter);
			mListView.getLayoutParams().width = (int)this.pixel(70);// 获得一个 layout 的属性(的指针),调整这个layout的属性（此例是大小）
			mBtnSel = (Button)findViewById(R.id.btnSel);
			ViewGroup.LayoutParams lp = mBtnSel.getLayoutParams();	
			lp.width = (int)this.pixel(70);
			lp.height = (int)this.pixel(30);

			mBtnShow = (Button)findViewById(R.id.btnShow);
			mBtnShow.setText(code);
			lp = mBtnShow.getLayoutParams();	
			lp.width = (int)this.pixel(180);
			lp.height = (int)this.pixel(30);
			// Moves the title button so its right edge sits at get_Height() pixels; the button is
			// only visible in landscape.
			mBtnShow.setX(this.get_Height()-(int)this.pixel(180));
			
			mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Highlights the picked row, shows its label on the selector and slides the
					// list away.
					listAdapter.setSelectedPosition(position);
					listAdapter.notifyDataSetChanged();
					mBtnSel.setText(strKLines[position]);
					isShowListView(false);
					// A label at position p>0 becomes K style p-1 on page 1, e.g. "15分钟" at
					// position 3 gives updateKStyle(2); position 0 goes to the intraday page. The
					// pager jumps without smooth scrolling.
					if ( position > 0 ) {
						Fragment f = mPagerAdapter.getItem(1);
						if ( f != null ) {
							StockDaysFragment dayFragment = (StockDaysFragment)f;
							dayFragment.updateKStyle(position-1);
						}
						mPager.setCurrentItem(1, false);
					} else {
						mPager.setCurrentItem(0, false);
					}
				}
			});
		}
		
		orientationLandscape(false);
	}
	
	/**
	 * Passes the orientation to both fragments and swaps the selector buttons for the indicator.
	 * Giving BELOW an anchor of 0 drops the rule so the pager moves up into the indicator's place;
	 * portrait puts it back under the indicator.
	 */
	private void orientationLandscape(boolean bl) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		bHorizontal = bl;
		StockTimeFragment sf0 = (StockTimeFragment)mPagerAdapter.getItem(0);
		sf0.setHorizontal(bl);
		StockDaysFragment sd1 = (StockDaysFragment)mPagerAdapter.getItem(1);
		sd1.setHorizontal(bl);
		
		if ( bl ) {
			mBtnSel.setVisibility(View.VISIBLE);
			mBtnShow.setVisibility(View.VISIBLE);
			mIVIndicator.setVisibility(View.GONE);
			
			params.addRule(RelativeLayout.BELOW, 0);
		} else {
			mBtnSel.setVisibility(View.GONE);
			mBtnShow.setVisibility(View.GONE);
			mIVIndicator.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.BELOW, R.id.ivIndicator);
		}
	}
	
	private void setTitleBarBackgroundImage() {
		RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.rlHeaderBack);
		
		final Drawable drawBackground = this.getResources().getDrawable(R.drawable.back_header_noline);
		
		int sdk=Build.VERSION.SDK_INT;
		// setBackground exists only from Jelly Bean on, so older versions use the deprecated
		// setter.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			rl.setBackgroundDrawable(drawBackground);
		} else {
			rl.setBackground(drawBackground);
		}
	}
	
	/**
	 * 页面指示图片尺寸设置函数
	 */
	private void viewPagesIndicator() {
		mIVIndicator = (ImageView) findViewById(R.id.ivIndicator);
		ViewGroup.LayoutParams lp = mIVIndicator.getLayoutParams();
		// Each page owns half the screen width, so the indicator is that wide and slides that far
		// (mOffset) when the page changes.
		lp.width = this.get_Width()/2;
		lp.height = (int)this.pixel(1);
		mOffset = this.get_Width()/2;
	}
	
	private void viewPagesSwitch() {
		mFragmentList = new ArrayList<Fragment>();
		
		Bundle bundle = this.getIntent().getExtras();
		StockTimeFragment timeFragment = new StockTimeFragment();
		timeFragment.setArguments(bundle);
		mFragmentList.add(timeFragment);
		
		StockDaysFragment dayFragment = new StockDaysFragment();
		dayFragment.setArguments(bundle);
		mFragmentList.add(dayFragment);
		
		mPager = (NDViewPager) findViewById(R.id.aViewPager);
		mPagerAdapter = new StockDetailPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch (position) {
					// An animation is built only for a move between pages 0 and 1, running from
					// the old half to the new one.
					case 0:
						if (mCurrIndex == 1)
							animation = new TranslateAnimation(mOffset, 0, 0, 0);
						break;
						
					case 1:
						if (mCurrIndex == 0)
							animation = new TranslateAnimation(0, mOffset, 0, 0);
						break;
					
					default:
						break;
				}
				
				mCurrIndex = position;
				// The selector label falls back to the first label for the page, e.g. swiping to
				// page 1 after picking a weekly chart shows "日K".
				if ( mBtnSel != null ) {
					if ( mCurrIndex > 0 )
						mBtnSel.setText(strKLines[1]);
					else mBtnSel.setText(strKLines[0]);
				}
				
				// Fill-after keeps the indicator at the end of the slide, since only its drawing
				// moves and not its layout position.
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(369);
				mIVIndicator.startAnimation(animation);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {  }
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  }
		});
		
		// Returning true eats touches in landscape so the pager cannot be swiped; the list is the
		// way to change pages there.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( bHorizontal ) {
					return true;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Only builds the runnable; onResume posts it first after 6000 ms. It posts itself again only
	 * while isTradingTime() is true, so outside trading time it refreshes once per resume.
	 */
	private void updateTimer() {
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				refresh();
				if ( isTradingTime() )
					mHandler.postDelayed(this, 6000);
			}
		};
	}
	
	@Override
	public void refresh() {
		// Forwards the refresh to the fragment on the current page only, casting by page index.
		int sel = mPager.getCurrentItem();
		Fragment f = mPagerAdapter.getItem(sel);
		if ( f != null ) {
			if ( sel == 0 ) {
				StockTimeFragment kFragment = (StockTimeFragment)f;
				kFragment.refresh();
			} else if ( sel == 1 ) {
				StockDaysFragment kFragment = (StockDaysFragment)f;
				kFragment.refresh();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeCallbacks and unregisterReceiver in onPause, so no refresh or
		// broadcast reaches a paused screen.
		mHandler.postDelayed(mRunnable, 6000);
		
		this.registerReceiver(touchReceiver, intentFilter);// 注册广播,(有接收器启动)
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunnable);
		this.unregisterReceiver(touchReceiver);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rearranges the existing views for the new orientation; the fragments and pager are not
		// rebuilt.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationLandscape(true);
		} else {
			orientationLandscape(false);
		}
    }

	private class	TouchEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// In landscape swiping stays off whatever the broadcast says. In portrait the pager
			// stops swiping while the broadcast's touch state is true; a missing extra counts as
			// false and allows swiping.
			if ( bHorizontal ) {
				mPager.setScroll(false);
				return;
			}
			
			boolean touchState = intent.getBooleanExtra(getString(R.string.touchState), false);
			mPager.setScroll(!touchState);
		}
	}
	
	/**
	 * Toggles the chart-type list: the first call shows it, the next hides it.
	 */
	public void buttonClick(View v) {
		isShowListView(bShowListV);
	}
	
	private void isShowListView(boolean bShow) {
		// The list slides by its own width from off the left edge; visibility is set just after
		// the slide starts, so a hidden list ends out of sight.
		int	ListViewWidth = mListView.getWidth();
		Animation animation = null;
		if ( bShow ) {
			animation = new TranslateAnimation(-ListViewWidth, 0, 0, 0);
		} else {
			animation = new TranslateAnimation(0, -ListViewWidth, 0, 0);
		}
		
		bShowListV = !bShow;
		
		animation.setDuration(269);
		mListView.startAnimation(animation);
		
		if ( bShow )
			mListView.setVisibility(View.VISIBLE);
		else
			mListView.setVisibility(View.INVISIBLE);
	}

	public class	ListAdapter extends BaseAdapter {
		private String[] strTitles;

		/**
		 * -1 leaves every row unhighlighted until the first pick.
		 */
		private int selectedIndex = -1; // 选择项索引
		
		public int cellHeigh = 0;
		
		public ListAdapter(String[] stitle) {
			super();
			strTitles = stitle;
		}
		
		@Override
		public int getCount() {
			return strTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return strTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectedPosition( int mSelPosition ){
			selectedIndex = mSelPosition; // 选择项索引
		}

		public class TableCell {
			TextView textView;
		}

		/**
		 * Reuses convertView with its TableCell holder. Selection state and background are set on
		 * every call, so a recycled row never keeps an old highlight: the picked row gets NDBlack
		 * and selected/pressed text, and the rest get DividerColor.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			parent.setBackgroundColor(Color.BLACK);
			TableCell cell;
			View view = convertView;
			TextView textV;
			
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (view == null) {
				view = li.inflate(R.layout.listview_market, null, false);
				cell = new TableCell();
				cell.textView = (TextView)view.findViewById(R.id.tvTitle);
				view.setTag(cell);
			} else {
				cell = (TableCell)view.getTag();
			}
			
			textV = cell.textView;
			if ( selectedIndex == position ) {
				textV.setSelected(true);
				textV.setPressed(true);
				view.setBackgroundColor(getResources().getColor(R.color.NDBlack));
			} else {
				textV.setSelected(false);
				textV.setPressed(false);
				view.setBackgroundColor(getResources().getColor(R.color.DividerColor));
			}

			textV.setText(strTitles[position]);
			return view;
		}
		
		
	}
}
