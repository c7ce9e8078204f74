/*
 * Shows a stock's history of long or short records in a list, with a header giving the record
 * count and the summed incom value, and two buttons that switch direction. The mIsUp flag is the
 * shared state: buttonClick sets it, and the header labels, the request command, the row text and
 * colors, and the header value all read it. requestJson sends the query and responseResult hands
 * the reply to the adapter. The adapter's setData stores the stockItem array in mJsonArray,
 * refreshes the list and fills the header. Tapping a row broadcasts that record's time.
 */
package com.mirolin.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLineHistoryFragment extends BaseFragment {

	private String mStockId = null;
	private Button mBtnMore = null;
	private Button mBtnEmpty = null;
	/**
	 * True shows the long direction (red, plus-signed) and false the short one (green); it starts
	 * true to match the first request made in onViewCreated.
	 */
	private boolean mIsUp = true;
	
	private TextView tvFirst = null;
	private TextView tvSecond = null;
	private TextView tvThird = null;
	private TextView tvFour = null;
	
	/**
	 * Records of the current direction, written only by setData and cleared by buttonClick; null
	 * means the list is empty.
	 */
	private JSONArray mJsonArray = null;
	private KLineHistoryAdapter mAdapter = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_klinehistory, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The stock id comes from the fragment arguments under the key_stockId string and is
		// appended to every request URL.
		mStockId = getArguments().getString(getString(R.string.key_stockId));
		
		setTopSize(view);
		// setMiddleMsg must run before setMiddleTitle, which writes to the text views it looks up,
		// and setListView must create mAdapter before the request whose reply is passed to it.
		setMiddleMsg(view);
		setMiddleTitle(true);
		setListView(view);
		
		requestData(true);
	}

	private void setTopSize(View view) {
		mBtnMore = (Button) view.findViewById(R.id.btKMore);
		ViewGroup.LayoutParams layoutParams = mBtnMore.getLayoutParams();
		layoutParams.width = get_Width() / 2;
		layoutParams.height = (int) pixel(50);
		mBtnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				buttonClick(view);
			}
		});
		
		mBtnEmpty = (Button) view.findViewById(R.id.btKEmpty);
		ViewGroup.LayoutParams layoutParams2 = mBtnEmpty.getLayoutParams();
		layoutParams2.width = get_Width() / 2;
		layoutParams2.height = (int) pixel(50);
		mBtnEmpty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				buttonClick(clickedView);
			}
		});
	}

	private void setMiddleMsg(View view) {
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.LLMiddle);
		ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
		layoutParams.height = (int) pixel(30);
		linearLayout.setLayoutParams(layoutParams);
		
		tvFirst = (TextView) view.findViewById(R.id.tvFirst);
		ViewGroup.LayoutParams layoutParams1 = tvFirst.getLayoutParams();
		layoutParams1.width = (int) pixel(100);
		tvFirst.setLayoutParams(layoutParams1);
		
		tvSecond = (TextView) view.findViewById(R.id.tvSecond);
		ViewGroup.LayoutParams layoutParams2 = tvSecond.getLayoutParams();
		layoutParams2.width = (int) pixel(50);
		tvSecond.setLayoutParams(layoutParams2);
		
		tvThird = (TextView) view.findViewById(R.id.tvThird);
		ViewGroup.LayoutParams layoutParams3 = tvThird.getLayoutParams();
		layoutParams3.width = (int) pixel(90);
		tvThird.setLayoutParams(layoutParams3);
		
		tvFour = (TextView) view.findViewById(R.id.tvFourth);
		ViewGroup.LayoutParams layoutParams4 = tvFour.getLayoutParams();
		layoutParams4.width = (int) pixel(100);
		tvFour.setLayoutParams(layoutParams4);
	}
	
	private void setMiddleTitle(boolean isUp) {
		if (isUp) {
			tvFirst.setText("抓涨次数：");
			tvThird.setText("累计收益率：");
			
			tvSecond.setTextColor(getResources().getColor(R.color.NDRed));
			tvFour.setTextColor(getResources().getColor(R.color.NDRed));
		} else {
			tvFirst.setText("避险次数：");
			tvThird.setText("累计避险率：");
			
			tvSecond.setTextColor(getResources().getColor(R.color.NDGreen));
			tvFour.setTextColor(getResources().getColor(R.color.NDGreen));
		}
	}
	
	/**
	 * The summed value is divided by 1000 before formatting, so a sum of 2500 is passed to
	 * App.num2str as 2.5 and followed by %; the leading plus is added only in long mode.
	 */
	private void setMiddleValue(Integer num, double value) {
		
		if (mIsUp) {
			tvFour.setText("+" + App.num2str(value / 1000) + "%");
		} else {
			tvFour.setText(App.num2str(value / 1000) + "%");
		}
		
		tvSecond.setText(String.valueOf(num));
	}
	
	private void requestData(Boolean isUP) {
		// The two commands differ only in their second field, 1 for the long direction and 2
		// otherwise; the stock id and a closing & are appended after it.
		String command = "&36880&&2&&0&&1&&";
		if (isUP) {
			command = "&36880&&1&&0&&1&&";
		}
		requestJson(App.url + command + mStockId + "&");
	}
	
	private void setListView(View view) {
		ListView listView = (ListView) view.findViewById(R.id.lvStock);
		mAdapter = new KLineHistoryAdapter(getActivity());
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Takes the record at the tapped position from the same array the adapter shows
				// and sends its time, or 0 if absent, as a broadcast under the
				// KLineHistoryBroadcast action.
				JSONObject jsonObject = mJsonArray.optJSONObject(position);
				Intent intent = new Intent(getString(R.string.KLineHistoryBroadcast));
				intent.putExtra("time", jsonObject.optLong("time", 0));
				getActivity().sendBroadcast(intent);
			}
		});
	}

	@Override
	public void responseResult(JSONObject jsonData, String command) {
		// The command argument is not checked, so every reply is treated as a record list for the
		// current direction.
		mAdapter.setData(jsonData);
	}
	
	private void buttonClick(View view) {
		if (view.getId() == R.id.btKMore) {
			mBtnMore.setBackgroundColor(getResources().getColor(R.color.NDBlack));
			mBtnEmpty.setBackgroundColor(getResources().getColor(R.color.DividerColor));
			mIsUp = true;
		} else {
			mBtnMore.setBackgroundColor(getResources().getColor(R.color.DividerColor));
			mBtnEmpty.setBackgroundColor(getResources().getColor(R.color.NDBlack));
			mIsUp = false;
		}
		
		setMiddleTitle(mIsUp);
		mJsonArray = null; // 旧方向的记录不再显示
		// Notifying after the clear makes getCount return 0, so the list empties at once while the
		// new direction's request is pending.
		mAdapter.notifyDataSetChanged();
		requestData(mIsUp);
	}
	
	public class KLineHistoryAdapter extends BaseAdapter {
		private Context context;
		public KLineHistoryAdapter(Context cont) {
			context = cont;
		}
		
		@Override
		public int getCount() {
			if (mJsonArray == null) {
				return 0;
			}
			return mJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			parent.setBackgroundColor(Color.BLACK);
			TableItem tag = null;
			View convert = convertView;
			
			if (convert == null) {
				// A row is inflated only when there is no view to recycle; its text views are
				// sized and centered once and kept in a TableItem tag, so reused rows skip the
				// lookups.
				convert = LayoutInflater.from(context).inflate(R.layout.listview_stock, null);
				tag = new TableItem();
				tag.tvFirst = (TextView) convert.findViewById(R.id.tvFirst);
				tag.tvFirst.setWidth((int) pixel(80));
				tag.tvFirst.setGravity(Gravity.CENTER);
				
				tag.tvSecond = (TextView) convert.findViewById(R.id.tvSecond);
				tag.tvSecond.setWidth((int) pixel(120));
				tag.tvSecond.setGravity(Gravity.CENTER);
				
				tag.tvThird = (TextView) convert.findViewById(R.id.tvThird);
				tag.tvThird.setWidth((int) pixel(100));
				tag.tvThird.setGravity(Gravity.CENTER);
				
				convert.setTag(tag);
			} else {
				tag = (TableItem) convert.getTag();
			}
			
			JSONObject jsonObject = mJsonArray.optJSONObject(position);
			double value = jsonObject.optDouble("incom", 0.0);
			
			if (mIsUp) {
				tag.tvFirst.setText("多");
				tag.tvFirst.setTextColor(getResources().getColor(R.color.NDRed));
				tag.tvSecond.setText("+" + App.num2str(value / 1000) + "%");
				tag.tvSecond.setTextColor(getResources().getColor(R.color.NDRed));
			} else {
				tag.tvFirst.setText("空");
				tag.tvFirst.setTextColor(getResources().getColor(R.color.NDGreen));
				tag.tvSecond.setText(App.num2str(value / 1000) + "%");
				tag.tvSecond.setTextColor(getResources().getColor(R.color.NDGreen));
			}
			
			// The time field is multiplied by 1000 because DateFormat.format takes milliseconds,
			// so the stored value is read as seconds; a missing field gives 0.
			String time = DateFormat.format("yyyy-MM-dd", jsonObject.optLong("time", 0) * 1000).toString();
			tag.tvThird.setText(time);
			
			return convert;
		}
		
		public void setData(JSONObject jsonObject) {
			// nSize, not the array length, sets how many records are summed and the count shown in
			// the header; with nSize 0 the sum stays 0.
			Integer numValue = jsonObject.optInt("nSize", 0);
			mJsonArray = jsonObject.optJSONArray("stockItem");
			float value = 0;
			// Sums incom over the first nSize records in a float; records of 1200 and 800 give
			// 2000, which setMiddleValue divides to 2.0.
			for (int i = 0; i < numValue; i ++) {
				JSONObject jsonObject2 = mJsonArray.optJSONObject(i);
				value += jsonObject2.optDouble("incom", 0);
			}
			notifyDataSetChanged();
			setMiddleValue(numValue, value);
		}
		
		private class TableItem {
			TextView tvFirst, tvSecond, tvThird;
		}
		
		private class StockItem {
			
			int id;
			String code, title;
			float price, rate;
		}
		
	}
}
