/*
 * Shows the user's saved stock list and keeps its quotes current. refresh fetches the saved list;
 * when that response (tag StockNames) arrives, the adapter is filled and reprice asks for quotes
 * on the first nLoadCount ids, whose response (tag StockDetails) updates prices and stamps
 * UpdateTime. Between onResume and onPause a Runnable calls upData every 6 seconds, which
 * refetches the list when App.istockUpdated is set or requotes while the market is open. Rows open
 * a detail screen on tap and offer deletion on long press, and four headers sort the list.
 */
package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.activity.IndicesDetailActivity;
import com.mirolin.android.activity.SearchActivity;
import com.mirolin.android.activity.StockActivity;
import com.mirolin.android.adapter.IstockAdapter;
import com.mirolin.android.view.LoadListView;

import org.json.JSONObject;

/**
 *
 * 我的股票
 */
public class IstockFragment extends BaseFragment implements
		LoadListView.OnLoadMoreListener {

	private TextView tvCode;
	private TextView tvTitle;
	private TextView tvPrice;
	private TextView tvRate;
	private LoadListView mLoadListView;
	private IstockAdapter mAdapter;
	/**
	 * Time of the last quote response; it stays 0 until the first one arrives, which keeps upData
	 * from repricing before then.
	 */
	private long UpdateTime = 0l;
	private Handler mHandler = null;
	private Runnable mRunable = null;
	/**
	 * Request tags: index 0 marks the saved-list request and index 1 the quote request;
	 * responseResult dispatches on them.
	 */
	private String[] mUrlTag = { "StockNames", "StockDetails"};
	/**
	 * How many ids, counted from the start of the adapter's id list, each quote request covers;
	 * loadingMore grows it by 20.
	 */
	private int nLoadCount = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_isstock, container, false);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvCode = (TextView) view.findViewById(R.id.tvFirst);
		tvCode.setText(R.string.istock_title_code);
		
		tvTitle = (TextView) view.findViewById(R.id.tvSecond);
		tvTitle.setText(R.string.istock_title_title);
		
		tvPrice = (TextView) view.findViewById(R.id.tvThird);
		tvPrice.setText(R.string.istock_title_price);
		
		tvRate = (TextView) view.findViewById(R.id.tvFour);
		tvRate.setText(R.string.istock_title_rate);
		
		TextView tvFive = (TextView) view.findViewById(R.id.tvFive);
		tvFive.setText(R.string.istock_title_celue);
		
		tvCode.setWidth((int) (get_Width() * 0.20));
		tvTitle.setWidth((int) (get_Width() * 0.19));
		tvPrice.setWidth((int) (get_Width() * 0.18));
		tvRate.setWidth((int) (get_Width() * 0.20));
		tvFive.setWidth((int) (get_Width() * 0.20));

		
		mAdapter = new IstockAdapter(getActivity());
		mLoadListView = (LoadListView) view.findViewById(R.id.listviewStock);
		mLoadListView.setAdapter(mAdapter);

		mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvID = (TextView) view.findViewById(R.id.tvID);
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				App.activity_stock_tab = 0;
				Intent intent = null;
				if(getStockStyle(tvID.getText().toString()) == StockStyle.Stock) //判断是股票 
					intent = new Intent(getActivity(), StockActivity.class);
				else 
					intent = new Intent(getActivity(), IndicesDetailActivity.class);
				Bundle pBundle = new Bundle();
				pBundle.putString(getString(R.string.key_stockId), tvID.getText().toString());
				pBundle.putString(getString(R.string.key_stockName), tvTitle.getText().toString());
				intent.putExtras(pBundle);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		mLoadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				TextView tvID = (TextView) view.findViewById(R.id.tvID);
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				// Id and title are captured as finals so the dialog callback and the delete
				// handler act on the row that was pressed.
				final int stockid = Integer.valueOf(tvID.getText().toString());
				final String title = tvTitle.getText().toString();
				NDAlertFragment f = new NDAlertFragment();
				f.setMessage("是否删除 “"+ title + "” ？");
				f.setButtonSure("删除");
				f.setButtonCancel("不删除");
				f.setAlertClickListener(new NDAlertFragment.OnAlertShowedListener() {
					
					@Override
					public void onAlertShowed(AlertDialog dlg) {
						dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					}
					
					@Override
					public void clickedButtonAtIndex(int buttonIndex) {
						// Only button index 1 sends the delete request; any other button just
						// closes the dialog.
						if (buttonIndex == 1) {
							String url = App.www+"istock.html?ac=delete&username="+App.username+"&stockid="+stockid;
							// The row is removed locally only when the reply's "html" string is
							// non-empty; any non-empty content counts as success, and an empty or
							// missing reply leaves the row in place.
							App.getJson(getActivity().getApplicationContext(), url, new Handler(){
								public void handleMessage(Message msg) {
									String json = msg.getData().getString("html");
									if (json != null && json.length() > 0) {
										mAdapter.deleteItem(stockid);
										return;
									}
								}
							});
						}
					}
				});
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				f.show(getChildFragmentManager(), "alert");
				return true;
			}
		});
		
		mLoadListView.setLoadMoreListener(this);
		
		ImageButton ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
		ibSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		tvCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sort(tvCode, "code");
			}
		});

		tvTitle.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				sort(tvTitle, "title");
			}
		});

		tvPrice.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				sort(tvPrice, "price");
			}
		});

		tvRate.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				sort(tvRate, "rate");
			}
		});
		
		showLoadingView(view, R.id.loadingView);
		refresh();
		
		mHandler = new Handler();
		// Re-posts itself after each run, making a 6-second loop that lasts until onPause removes
		// it.
		mRunable = new Runnable() {
			
			@Override
			public void run() {
				upData();
				mHandler.postDelayed(this, 6 * 1000l);
			}
		};
		
		ImageButton ibSet = (ImageButton) view.findViewById(R.id.ibSet);
		ibSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends a broadcast whose action is R.string.SideSlipBroadcast, with isOpen set to
				// true; whatever has registered for that action reacts to it.
				Intent intent = new Intent(getString(R.string.SideSlipBroadcast));
				intent.putExtra("isOpen", true);
				getActivity().sendBroadcast(intent);
			}
		});

	}
	
	/**
	 * 排序功能
	 * @param tv
	 * @param sort
	 */
	public void sort(TextView tv, String sort) {
		// 白色表示当前按降序排列，0xFFFFFFFE 表示当前按升序排列
		int color = tv.getCurrentTextColor();
		// Each tap cycles the header: any colour other than 0xFFFFFFFF sorts descending and turns
		// it white, while white sorts ascending and turns it 0xFFFFFFFE, so a gray header goes
		// descending, then ascending, then descending. The other headers go back to NDGray, which
		// clears their sort mark.
		boolean bAsc = color == 0xFFFFFFFF ? true : false;
		int colorWhite = getResources().getColor(R.color.NDGray);
		tvCode.setTextColor(colorWhite);
		tvTitle.setTextColor(colorWhite);
		tvPrice.setTextColor(colorWhite);
		tvRate.setTextColor(colorWhite);
		tv.setTextColor(bAsc ? 0xFFFFFFFE : 0xFFFFFFFF);
		mAdapter.sort(sort, bAsc);
	}

	/**
	 * Called every 6 s. A pending list change always wins and triggers a full refresh. Otherwise,
	 * while App.isMarketOpening() is true and at least one quote has arrived, it requotes on every
	 * tick when App.checknet returns 2, and otherwise only once the last quote is more than 60 s
	 * old.
	 */
	private void upData() {
		if(App.istockUpdated){
			refresh();
		}else if(App.isMarketOpening() 
				&& UpdateTime != 0 
				&& 2 == App.checknet(getActivity().getApplicationContext())){	
			reprice();
		}else if(App.isMarketOpening() 
				&& UpdateTime != 0 
				&& (System.currentTimeMillis() - UpdateTime) > 60 * 1000l){
			reprice();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void refresh() {
		String url = App.www + "istock.html" + "?ac=select&username=" + App.username + "&";
		requestJson(url, mUrlTag[0]);// 获取股票
	}

	/**
	 * Requests quotes for the first min(nLoadCount, id count) ids: with nLoadCount 20 and ids 101,
	 * 102, 103, count is 3 and the URL ends "&&3&&101&102&103&". With no ids nothing is sent and
	 * UpdateTime stays as it was.
	 */
	@SuppressLint("HandlerLeak")
	protected void reprice() {
		int count = nLoadCount;
		if(count > mAdapter.mStockIds.size()){
			count = mAdapter.mStockIds.size();
		}
		String ids = "&&";
		for(int i = 0; i < count; i++){
			ids += mAdapter.mStockIds.get(i) + "&"; 
		}
		
		if(count > 0){
			String url = App.url + "&33689&&1&&0&&"+count+ids;
			requestJson(url, mUrlTag[1]);// 获取报价
		}
	}

	@Override
	public void responseResult(JSONObject response, String tag) {
		// Any tag other than the list tag is handled as a quote response. After a new list
		// arrives, the changed flag is cleared and quotes are requested at once rather than
		// waiting for the polling loop.
		if (mUrlTag[0].compareTo(tag) == 0) {
			App.istockUpdated = false;
			mAdapter.setData(response);
			reprice();
		} else {// 获取报价
			mAdapter.setPrice(response);
			UpdateTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first poll runs 6 s after resuming; onPause removes it, so nothing polls while the
		// fragment is paused.
		mHandler.postDelayed(mRunable, 6 * 1000l);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunable);
	}
	
	/**
	 * Widens the quote window by 20 while it covers fewer ids than exist. With 45 ids it goes from
	 * 20 to 40 to 60, and the last step requests 45 quotes; the next call hides the footer.
	 */
	@Override
	public void loadingMore() {
		if(nLoadCount < mAdapter.mStockIds.size()){
			nLoadCount += 20;
			reprice();
		}else mLoadListView.setFooterVisible(View.GONE);
	}
}
