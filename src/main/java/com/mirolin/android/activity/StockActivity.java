/*
 * Shows one stock's detail screen: a title built from the stock name and id, a four-page pager
 * holding StockTimeFragment, StockDaysFragment, StockFinanceFragment and KLineHistoryFragment, and
 * buttons that add or remove the stock from the user's list through server requests. A handler
 * runs refresh() every six seconds while isTradingTime() holds, and refresh() forwards to
 * whichever of the first two pages is showing. Two broadcast receivers are registered in onResume
 * and removed in onPause. One toggles pager swiping, and the other jumps to the daily page for a
 * chosen history time. Landscape layout hides the indicator line, shows a K-line style list with
 * its buttons, and blocks swiping.
 */
package com.mirolin.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.adapter.KStyleAdapter;
import com.mirolin.android.adapter.StockDetailPagerAdapter;
import com.mirolin.android.fragment.KLineHistoryFragment;
import com.mirolin.android.fragment.StockDaysFragment;
import com.mirolin.android.fragment.StockFinanceFragment;
import com.mirolin.android.fragment.StockTimeFragment;
import com.mirolin.android.view.NDViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockActivity extends BaseFragmentActivity {
	/**
	 * Drives the periodic refresh; mRunable reposts itself on it, and onPause removes it so no
	 * refresh runs while the screen is hidden.
	 */
	private Handler mHandler = null;
	private Runnable mRunable = null;
	private ImageView mIVIndicator;
	
	/**
	 * Index of the page the indicator line sits under; onPageSelected animates from it to the new
	 * page and then overwrites it.
	 */
	private int mCurrIndex = 0;
	/**
	 * Width of one indicator step, set by viewPagesIndicator to a quarter of get_Width(), one slot
	 * per pager page.
	 */
	private int mOffset = 0;
	
	private NDViewPager mPager = null;
	private StockDetailPagerAdapter mPagerAdapter;
	private List<Fragment> mViews;
	
	/**
	 * Index 0 maps to page 0; indexes 1 to 7 map to page 1 with K style index position minus one.
	 */
	String[] strKLines = { "分时", "日K", "5分钟", "15分钟", "30分钟", "60分钟", "周K", "月K" };
	private ListView mListView = null;
	private KStyleAdapter listAdapter = null;
	private Button mBtnSel = null;
	private Button mBtnShow = null;
	/**
	 * Value passed to isShowListView on the next button click; each call stores the opposite of
	 * what it was given, so clicks alternate between showing and hiding.
	 */
	private boolean bShowListV = true;
	/**
	 * True while laid out for landscape; the pager touch listener and TouchEventReceiver read it
	 * to block swiping.
	 */
	private boolean bHorizontal = false;
	
	private String mStockId;
	private TouchEventReceiver touchReceiver;
	private IntentFilter touchFilter;
	private KlineHistroyReceiver klineReceiver;
	private IntentFilter klineFilter;
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);
		
		Bundle bundle = getIntent().getExtras();
        // Both extras are needed: a missing bundle or a non-numeric id fails here or below, since
        // the id is parsed with Integer.valueOf.
        mStockId = bundle.getString(getString(R.string.key_stockId));
        String stockName = bundle.getString(getString(R.string.key_stockName));
        // The id is parsed, reduced modulo 0x1000000 and zero-padded to six digits, e.g. name X
        // with id 600519 gives "X 600519", while id 16777217 becomes "X 000001".
        String title = stockName + String.format(" %06d", Integer.valueOf(mStockId).intValue()%0x1000000);

        // 标题信息
        TextView mid_title = (TextView) findViewById(R.id.tvTitle);
        mid_title.setText(title);

        // The indicator and pager must exist before orientationLandscape runs at the end of
        // onCreate, because it reads mIVIndicator, mPager and mPagerAdapter.
        viewPagesIndicator();
        viewPagesSwitch();
        
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        
        final ImageView ivAdd = (ImageView) findViewById(R.id.ivAdd);
        final ImageView ivDel = (ImageView) findViewById(R.id.ivDel);
        ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any non-empty reply counts as success; the body is not parsed, and on success
				// the buttons swap and App.istockUpdated is set.
				String url = App.www + "istock.html?ac=create&username=" + App.username + "&stockid=" + mStockId;
				App.getJson(getApplicationContext(), url, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 取出从服务端返回的信息
						String html = msg.getData().getString("html");
						if (html != null && html.length() > 0) {
							ivAdd.setVisibility(View.GONE);
							ivDel.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), "添加自选股成功", Toast.LENGTH_LONG).show();
							App.istockUpdated = true;
						}
					}
				});
			}
		});
        
        ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the add request: a non-empty reply swaps the buttons back and sets
				// App.istockUpdated.
				String url = App.www + "istock.html?ac=delete&username=" + App.username + "&stockid=" + mStockId;
				App.getJson(getApplicationContext(), url, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String html = msg.getData().getString("html");
						if (html != null && html.length() > 0) {
							ivDel.setVisibility(View.GONE);
							ivAdd.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), "删除自选股成功", Toast.LENGTH_LONG).show();
							App.istockUpdated = true;
						}
					}
				});
			}
		});
        
        // Asks whether the stock is already in the user's list: rows 0 shows the add button, rows
        // 1 the delete button, and any other count leaves both hidden.
        String url = App.www + "istock.html?ac=select&username=" + App.username + "&stockid=" + mStockId;
		App.getJson(getApplicationContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String html = msg.getData().getString("html");
				if (html != null && html.length() > 0) {
					try {
						JSONObject jsonRecords = new JSONObject(html);
						String strRow = jsonRecords.getString("rows").trim();
						Integer rows = Integer.valueOf(strRow);
						if (rows.intValue() == 0) {
							ivAdd.setVisibility(View.VISIBLE);
						}
						else if(rows.intValue() == 1) {
							ivDel.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						// 解析失败时两个按钮都不显示
					}
				}
			}
		});
        
        mHandler = new Handler();
        // Refreshes the visible page, then reschedules itself six seconds later only while
        // isTradingTime() is true; outside trading time the loop stops until onResume posts it
        // again.
        mRunable = new Runnable() {
			@Override
			public void run() {
				refresh();
				if(isTradingTime()) {
					mHandler.postDelayed(this, 6000);
				}
			}
		};
		
		// Receivers and filters are only built here; registration happens in onResume.
		customeReceiver();
		
		//列表控制
		mListView = (ListView) findViewById(R.id.listViewStock);
		if (mListView != null) {
			// Starts hidden; bShowListV is true, so the first button click slides it in.
			mListView.setVisibility(View.INVISIBLE);
			listAdapter = new KStyleAdapter(this, strKLines);
			mListView.setAdapter(listAdapter);
			
			ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
			layoutParams.width = (int) pixel(70);
			
			// 显示
			mBtnSel = (Button) findViewById(R.id.btnSel);
			layoutParams = mBtnSel.getLayoutParams();
			layoutParams.width = (int) pixel(70);
			layoutParams.height = (int) pixel(30);
			
			mBtnShow = (Button) findViewById(R.id.btnShow);
			mBtnShow.setText(title);
			layoutParams = mBtnShow.getLayoutParams();
			layoutParams.width = (int) pixel(180);
			layoutParams.height = (int) pixel(30);
			// The x position is get_Height() minus the button's width, so the button ends at
			// get_Height() along the x axis.
			mBtnShow.setX(get_Height() - (int) pixel(180));
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listAdapter.setSelected(position);
					listAdapter.notifyDataSetChanged();
					mBtnSel.setText(strKLines[position]);
					isShowListView(false);
					// List index 0 shows the time page; any other index selects page 1 and passes
					// position minus one as the K style, e.g. "周K" at index 6 becomes style 5.
					if (position > 0) {
						Fragment fragment = mPagerAdapter.getItem(1);
		                if (fragment != null) {
		                	((StockDaysFragment)fragment).updateKStyle(position - 1);
		                }
						mPager.setCurrentItem(1, false);
					}
					else {
						mPager.setCurrentItem(0, false);
					}
				}
			});
		}
		
		// Starts in the portrait layout; onConfigurationChanged switches it later.
		orientationLandscape(false);
	}
	
	/**
	 * Pushes the orientation to the first two fragments, whose casts need StockTimeFragment at
	 * index 0 and StockDaysFragment at index 1, then swaps the visible controls and the pager's
	 * anchor.
	 */
	private void orientationLandscape(boolean bLandscape) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		bHorizontal = bLandscape;
		
		Fragment fragment = mPagerAdapter.getItem(0);
		((StockTimeFragment )fragment).setHorizontal(bLandscape);
		fragment = mPagerAdapter.getItem(1);
		((StockDaysFragment )fragment).setHorizontal(bLandscape);
		
		if(bLandscape) {
			mBtnSel.setVisibility(View.VISIBLE);
			mBtnShow.setVisibility(View.VISIBLE);
			mIVIndicator.setVisibility(View.GONE);
			// Passing 0 as the anchor clears the BELOW rule, so the pager rises to the top once
			// the indicator is gone.
			layoutParams.addRule(RelativeLayout.BELOW, 0);
		}
		else {
			mBtnSel.setVisibility(View.GONE);
			mBtnShow.setVisibility(View.GONE);
			mIVIndicator.setVisibility(View.VISIBLE);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.ivIndicator);
		}
	}
	
	
	// 设置横线的宽度
	private void viewPagesIndicator() {
		mIVIndicator = (ImageView) findViewById(R.id.ivIndicator);
		ViewGroup.LayoutParams layoutParams = mIVIndicator.getLayoutParams();
		layoutParams.height = (int) pixel(1);
		// Each of the four pages gets a quarter of the width, e.g. a width of 1080 gives a
		// 270-wide line and mOffset 270.
		layoutParams.width = get_Width() / 4;
		mOffset = layoutParams.width;
	}
	
	private void viewPagesSwitch() {
		mViews = new ArrayList<Fragment>();
		Bundle args;
		
		Fragment fragment;
		// All four fragments share the activity's extras, so each sees the same stock id and name
		// keys.
		args = getIntent().getExtras();
		fragment = new StockTimeFragment();
		fragment.setArguments(args);
		mViews.add(fragment);
		fragment = new StockDaysFragment();
		fragment.setArguments(args);
		mViews.add(fragment);
		fragment = new StockFinanceFragment();
		fragment.setArguments(args);
		mViews.add(fragment);
		fragment = new KLineHistoryFragment();
		fragment.setArguments(args);
		mViews.add(fragment);
		
		
		mPager = (NDViewPager) findViewById(R.id.aViewPager);
		mPagerAdapter = new StockDetailPagerAdapter(getSupportFragmentManager(), mViews);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Moves the line from the old slot to the new one, e.g. with mOffset 270, going
				// from page 1 to page 3 slides it from x 270 to 810; the start must be read before
				// mCurrIndex is overwritten.
				Animation animation = new TranslateAnimation(mOffset * mCurrIndex, mOffset * position, 0, 0);
				mCurrIndex = position;
				
				if (mBtnSel != null) {
					if(mCurrIndex > 0) {
						mBtnSel.setText(strKLines[1]);
					}
					else {
						mBtnSel.setText(strKLines[0]);
					}
				}

				// Fill-after keeps the line at its end position, since the ImageView itself never
				// moves.
				animation.setFillAfter(true);
				animation.setDuration(369);
				mIVIndicator.startAnimation(animation);
				
				// With four pages the split is 4/2 = 2: pages 0 and 1 let the system choose the
				// orientation, and pages 2 and 3 are forced to portrait.
				if(position < mViews.size() / 2) {
					StockActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				else {
					StockActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		//添加触屏事件处理
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch in landscape stops the pager from swiping; in portrait,
				// touches pass through.
				if (bHorizontal) {
					return true;
				}
				
				return false;
			}
		});
	}
	
	private void customeReceiver() {
		touchReceiver = new TouchEventReceiver();
		touchFilter= new IntentFilter(getString(R.string.touchEventTag));
		//K线历史Receiver
		klineReceiver = new KlineHistroyReceiver();
		klineFilter = new IntentFilter(getString(R.string.KLineHistoryBroadcast));
	}
	
	
	@Override
	public void refresh() {
		// Only the first two pages refresh; pages 2 and 3 are left as they are.
		int nIndex = mPager.getCurrentItem();
		Fragment fragment = mPagerAdapter.getItem(nIndex);
		if (fragment != null) {
			if (nIndex == 0) {
				((StockTimeFragment)fragment).refresh();
			}
			else if(nIndex == 1) {
				((StockDaysFragment)fragment).refresh();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The first refresh waits six seconds; after that the runnable reschedules itself.
		mHandler.postDelayed(mRunable, 6000);
		
		//注册广播事件
		registerReceiver(touchReceiver, touchFilter);
		// These registrations pair with the unregister calls in onPause; unregistering a receiver
		// that is not registered throws, so the two must stay balanced.
		registerReceiver(klineReceiver, klineFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mHandler.removeCallbacks(mRunable);
		
		//取消广播Receiver
		unregisterReceiver(touchReceiver);
		unregisterReceiver(klineReceiver);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);  
       
        // Any orientation other than landscape, including undefined, takes the portrait layout.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	orientationLandscape(true);
        }
        else{
        	orientationLandscape(false);
        }
   }
	
	// onClick事件处理
	public void buttonClick(View v) {
		
		isShowListView(bShowListV);
	}
	
	/**
	 * Slides the list in from one list width off the left edge, or back out to it, over 269 ms,
	 * then sets visibility; e.g. a list 210 px wide animates from x -210 to 0 when shown.
	 */
	private void isShowListView(boolean bVisible) {
		int width = mListView.getWidth(); 
		Animation animation=null;
		if(bVisible) {
			animation = new TranslateAnimation(-width, 0, 0 , 0);
		}else {
			animation = new TranslateAnimation(0,-width, 0, 0);
		}
		bShowListV = !bVisible;
		animation.setDuration(269);
		mListView.startAnimation(animation);

		if (bVisible) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private class TouchEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// In landscape, swiping stays off whatever the broadcast says; in portrait, a true
			// touch state disables swiping and false, the default when the extra is absent,
			// re-enables it.
			if (bHorizontal) {
				mPager.setScroll(false);
			}
			else {
				boolean bTouchState = intent.getBooleanExtra(getString(R.string.touchState), false);
				mPager.setScroll(!bTouchState);
			}	
		}
	}
	
	private class KlineHistroyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "time" extra yields 0, which is still forwarded.
			long timeDate = intent.getLongExtra("time", 0);
			
			// Smooth-scrolls to the daily page before asking it to load history for the given
			// time.
			mPager.setCurrentItem(1, true);
			Fragment daysFragment = mPagerAdapter.getItem(1);
			if(daysFragment != null) {
				((StockDaysFragment)daysFragment).requestKlineHistroy(timeDate);
			}
		}
	}
}
