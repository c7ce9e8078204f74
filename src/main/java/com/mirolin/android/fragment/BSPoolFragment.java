/*
 * Shows a pool of stocks, daily or hourly per mPoolType, in a list with sortable column headers.
 * onViewCreated sets up the header labels and widths, the adapter and row clicks, shows the
 * loading view and calls refresh(); parsed rows go into the inner BSPoolAdapter through setData.
 * Clicking a header runs sort, which keeps the current direction in that header's text color and
 * passes the column name to the adapter. Row clicks open a detail screen for VIP users and
 * otherwise show an alert offering to dial the phone number from resources.
 */
package com.mirolin.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.activity.PlateDetailActivity;
import com.mirolin.android.activity.StockActivity;
import com.mirolin.android.adapter.ChineseToPinyin;
import com.mirolin.android.view.LoadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSPoolFragment extends BaseFragment {

	public enum BSPoolType {
		BS_POOL_DAY, BS_POOL_HOUR
	}
	/**
	 * Selects which JSON array and field names BSPoolAdapter.setData reads, so it must be set
	 * before data arrives.
	 */
	public BSPoolType mPoolType = BSPoolType.BS_POOL_DAY;

	protected int nLoadPage = 0, nLoadCount = 20, nLoadTotal = 0;
	protected TextView tvCode, tvTitle, tvPrice, tvRate;

	protected BSPoolAdapter mAdapter;
	protected LoadListView mLoadListView;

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
		// Widths are fractions of the screen width recorded in BaseFragment.onViewCreated, so
		// super.onViewCreated must run first, as it does above.
		tvCode.setWidth((int) (get_Width() * 0.21));
		tvTitle.setWidth((int) (get_Width() * 0.21));
		tvPrice.setWidth((int) (get_Width() * 0.21));
		tvRate.setWidth((int) (get_Width() * 0.26));

		mAdapter = new BSPoolAdapter(getActivity());
		mLoadListView = (LoadListView) view.findViewById(R.id.listViewStock);
		mLoadListView.setAdapter(mAdapter);
		mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// VIP users go straight to the detail screen. Others get an alert whose positive
				// button is labelled with the phone number.
				if( App.vip ) {
					getIntoStockDetail(view);
				} else {
					NDAlertFragment alertFragment = new NDAlertFragment();
					alertFragment.setMessage("使用期已过，请联系您的客户经理或拨打锦程客服热线");
					alertFragment.setButtonSure(getResources().getString(R.string.phone_number));
					alertFragment.setAlertClickListener(new NDAlertFragment.OnAlertShowedListener() {
						@Override
						public void onAlertShowed(AlertDialog dialog) {
							Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

							btn.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
							btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
						}
						
						@Override
						public void clickedButtonAtIndex(int buttonIndex) {
							// Index 1 is the positive button. It opens the dialer prefilled with
							// the same number rather than placing the call.
							if (buttonIndex == 1) {
								Intent callSubTelIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ getResources().getString(R.string.phone_number)));
								callSubTelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(callSubTelIntent);
								getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}
						}
					});
					alertFragment.show(getChildFragmentManager(), "alert");		
				}
			}
		});

		// The loading view is shown before refresh() so that BaseFragment.requestJson can hide it
		// when a response or error arrives.
		showLoadingView(view, R.id.loadingView);

		refresh();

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
	}
	
	/**
	 * Reads the stock id from the row's tvID text and the name from tvTitle, so it works even when
	 * the visible code is masked. getStockStyle picks StockActivity for individual stocks and
	 * PlateDetailActivity for all other ids. App.activity_stock_tab is reset to 0 first.
	 */
	private void getIntoStockDetail( View view ) {
		TextView stockIdTextView = (TextView) view.findViewById(R.id.tvID);
		TextView stockNameTextView = (TextView) view.findViewById(R.id.tvTitle);

		Intent intent;
		App.activity_stock_tab = 0;
		if( getStockStyle(stockIdTextView.getText().toString()) == BaseFragment.StockStyle.Stock ) {
			intent = new Intent(getActivity(), StockActivity.class);
		} else {
			intent = new Intent(getActivity(), PlateDetailActivity.class);
		}

		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.key_stockId), stockIdTextView.getText().toString());
		bundle.putString(getString(R.string.key_stockName), stockNameTextView.getText().toString());
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * The tapped header's text color records the sort direction. Gray means unsorted, so the first
	 * tap sorts ascending and paints the header white. A second tap sees white, sorts descending
	 * and paints it 0xfffffffe, which looks white but fails the check, so a third tap goes back to
	 * ascending. All headers are reset to gray first so that only one carries this state.
	 */
	public void sort(TextView tv, String title) {
		boolean desc = false;
		if (tv.getCurrentTextColor() == 0xffffffff) { // 白色表示当前为升序，再次点击改为降序
			desc = true;
		}

		int color = getResources().getColor(R.color.NDGray);
		tvCode.setTextColor(color);
		tvTitle.setTextColor(color);
		tvPrice.setTextColor(color);
		tvRate.setTextColor(color);

		tv.setTextColor(desc ? 0xfffffffe : 0xffffffff);

		mAdapter.sort(title, desc);
	}

	public class BSPoolAdapter extends BaseAdapter {
		public String url = "";

		/**
		 * The last requested sort, defaulting to rate descending. setData reapplies it so that new
		 * or appended pages stay in the chosen order.
		 */
		private String sortTitle = "rate";
		private boolean bDescend = true;

		private class StockItem {
			int id;
			String code;
			String title;
			float price;
			float rate;
			int status;
		}

		private ArrayList<StockItem> list;
		private Context context;

		public BSPoolAdapter(Context context) {
			this.context = context;

			list = new ArrayList<StockItem>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public StockItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * status is stamped on every parsed row. With append false the existing rows are cleared
		 * first; with append true the new page is added to them, and then the whole list is
		 * resorted.
		 */
		public void setData(JSONObject o, int status, boolean append) {
			JSONArray jsonArray = null;
			if (mPoolType == BSPoolType.BS_POOL_DAY)
				jsonArray = o.optJSONArray("Shodata");
			else
				jsonArray = o.optJSONArray("values");

			if( !append )
				list.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);

				StockItem item = new StockItem();
				// Daily rows carry strings scaled by 1000 for price and by 100 for rate: NewPrice
				// "10500" gives 10.5 and Rise "523" gives 5.23.
				if (mPoolType == BSPoolType.BS_POOL_DAY) {
					item.id = Integer.valueOf(jsonObj.optString("StockId").trim());
					item.code = jsonObj.optString("CCode").trim();
					item.title = jsonObj.optString("CName").trim();
					item.price = Float.valueOf(jsonObj.optString("NewPrice").trim());
					item.price /= 1000;
					item.rate = Float.valueOf(jsonObj.optString("Rise").trim());
					item.rate /= 100;
				} else {
					// Hourly rows carry plain numbers, and lastPrice defaults to 1 so a missing
					// field cannot divide by zero. For example, price 10.5 and lastPrice 10 give a
					// rate of 5.0.
					item.id = jsonObj.optInt("stockId");
					item.code = jsonObj.optString("stockCode");
					item.title = jsonObj.optString("stockName");
					item.price = (float) jsonObj.optDouble("price", 0);
					float last = (float) jsonObj.optDouble("lastPrice", 1);
					item.rate = (item.price - last) / last * 100;
				}
				item.status = status;

				list.add(item);
			}

			// sort ends with notifyDataSetChanged, so no separate refresh is needed here; sort
			// skips that call when the list is empty.
			sort(sortTitle, bDescend);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			parent.setBackgroundColor(Color.BLACK);

			StockItem item = getItem(position);
			ItemOptional itemOptional = new ItemOptional();

			if (convertView == null) {
				LayoutInflater listContainer = LayoutInflater.from(context);
				convertView = listContainer.inflate(R.layout.listview_pool, null);

				itemOptional.tvID = (TextView) convertView.findViewById(R.id.tvID);
				itemOptional.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
				itemOptional.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				itemOptional.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				itemOptional.tvRate = (TextView) convertView.findViewById(R.id.tvRate);

				convertView.setTag(itemOptional);
			} else {
				itemOptional = (ItemOptional) convertView.getTag();
			}

			itemOptional.tvPrice.setTextColor(App.Color.gray);
			itemOptional.tvRate.setTextColor(App.Color.gray);

			itemOptional.tvID.setText(String.valueOf(item.id));
			// Non-VIP users see "****" for code and name, while the hidden id stays real so a row
			// click can still resolve the stock.
			if( App.vip ) {
				itemOptional.tvCode.setText(item.code);
				itemOptional.tvTitle.setText(item.title);
			} else {
				itemOptional.tvCode.setText("****");
				itemOptional.tvTitle.setText("****");
			}
			itemOptional.tvPrice.setText(App.num2str(item.price));
			itemOptional.tvRate.setText(App.num2str(item.rate) + "%");

			itemOptional.tvCode.setWidth((int) (App.get_width() * 0.21));
			itemOptional.tvTitle.setWidth((int) (App.get_width() * 0.22));
			itemOptional.tvPrice.setWidth((int) (App.get_width() * 0.21));
			itemOptional.tvRate.setWidth((int) (App.get_width() * 0.28));

			if (item.rate > 0) {
				itemOptional.tvRate.setTextColor(App.Color.red);
			} else if (item.rate < 0) {
				itemOptional.tvRate.setTextColor(App.Color.green);
			}

			return convertView;
		}

		private class ItemOptional {
			TextView tvID;
			TextView tvCode;
			TextView tvTitle;
			TextView tvPrice;
			TextView tvRate;
		}

		/**
		 * Records the title and direction even when the list is empty, so they apply to the next
		 * setData. Otherwise it works like the IstockAdapter sort: the comparison sign flips for
		 * descending order, and an unknown title keeps the current order.
		 */
		public void sort(final String title, final boolean desc) {
			sortTitle = title;
			bDescend = desc;
			if (list.isEmpty()) {
				return;
			}

			Collections.sort(list, new Comparator<StockItem>() {
				@Override
				public int compare(StockItem lhs, StockItem rhs) {
					if (title == "code") {
						return (desc ? -1 : 1) * lhs.code.compareTo(rhs.code);
					} else if (title == "title") {
						return (desc ? -1 : 1) * ChineseToPinyin.compare(lhs.title, rhs.title);
					} else if (title == "price") {
						return (desc ? -1 : 1) * Float.compare(lhs.price, rhs.price);
					} else if (title == "rate") {
						return (desc ? -1 : 1) * Float.compare(lhs.rate, rhs.rate);
					}

					return 0;
				}
			});

			notifyDataSetChanged();
		}
	}
}
