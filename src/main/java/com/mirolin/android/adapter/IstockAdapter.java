/*
 * Holds a watch list of stock quotes for a list view and shows each as a row of code, name, price,
 * change rate and a long/short status mark. Two inputs feed it separately: setData only records
 * the requested stock ids in mStockIds, while setPrice replaces the shown rows from a quote
 * response and refreshes the list. deleteItem drops an id from both collections, and sort reorders
 * the rows in place by one column.
 */
package com.mirolin.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class IstockAdapter extends BaseAdapter {
	/**
	 * Stock ids as strings from the last setData call. They are kept apart from list, so they can
	 * include ids that have no quote row yet.
	 */
	public ArrayList<String> mStockIds;

	/**
	 * One parsed quote row. After setPrice, price is in display units and rate is a percentage.
	 */
	private class StockItem {
		int id;
		String code;
		String title;
		float price;
		float rate; // 涨跌幅
		int status;
	}

	private ArrayList<StockItem> list;
	private Context context;

	public IstockAdapter(Context context) {
		this.context = context;

		mStockIds = new ArrayList<String>();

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
	 * Walks backwards so that removing an element does not shift entries still to be visited.
	 * Every row with the id is removed, whereas mStockIds.remove drops only the first matching
	 * string.
	 */
	public void deleteItem(int stockid) {
		mStockIds.remove(String.valueOf(stockid));
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).id == stockid) {
				list.remove(i);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Expects a "result" array whose objects carry "stockid"; optJSONArray returns null when the
	 * key is absent. It leaves the shown rows alone and does not notify the view.
	 */
	public void setData(JSONObject o) {
		JSONArray jsonArray = o.optJSONArray("result");
		mStockIds.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			String stock_id = jsonObj.optString("stockid");
			mStockIds.add(stock_id);
		}
	}

	public void setPrice(JSONObject o) {
		JSONArray jsonArray = o.optJSONArray("Stockdata");
		// The old rows are cleared before parsing, so a field that fails Integer.valueOf or
		// Float.valueOf throws and leaves only the rows parsed so far.
		list.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);

			StockItem item = new StockItem();
			item.id = Integer.valueOf(jsonObj.optString("StockId").trim());
			item.code = jsonObj.optString("CCode").trim();
			item.title = jsonObj.optString("CName").trim();
			item.price = Float.valueOf(jsonObj.optString("NewPrice").trim());
			float last = Float.valueOf(jsonObj.optString("LastClose").trim());
			// The rate is taken before price is scaled, so the scale does not affect the ratio.
			// For example, NewPrice 10500 and LastClose 10000 give a rate of 5.0 and a shown price
			// of 10.5. A zero LastClose leaves the rate at 0.
			float rate = 0;
			if (last != 0) {
				rate = item.price / last - 1;
				rate *= 100;
			}
			item.rate = rate;
			item.price /= 1000;
			item.status = Integer.valueOf(jsonObj.optString("BStype").trim());

			list.add(item);
		}

		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		parent.setBackgroundColor(Color.BLACK);

		StockItem item = getItem(position);
		ItemOptional itemOptional = new ItemOptional();

		if (convertView == null) {
			LayoutInflater listContainer = LayoutInflater.from(context);
			convertView = listContainer.inflate(R.layout.listview_istock, null);

			itemOptional.tvID = (TextView) convertView.findViewById(R.id.tvID);
			itemOptional.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
			itemOptional.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			itemOptional.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			itemOptional.tvRate = (TextView) convertView.findViewById(R.id.tvRate);
			itemOptional.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);

			convertView.setTag(itemOptional);
		} else {
			itemOptional = (ItemOptional) convertView.getTag();
		}

		// Recycled rows keep their earlier colors, so these are reset to gray before the rate and
		// status branches may recolor them; a rate of exactly 0 stays gray.
		itemOptional.tvPrice.setTextColor(App.Color.gray);
		itemOptional.tvRate.setTextColor(App.Color.gray);
		itemOptional.tvStatus.setTextColor(App.Color.gray);
		
		itemOptional.tvID.setText(String.valueOf(item.id));
		itemOptional.tvCode.setText(item.code);
		itemOptional.tvTitle.setText(item.title);
		itemOptional.tvPrice.setText(App.num2str(item.price));
		itemOptional.tvRate.setText(App.num2str(item.rate)+"%");

		// Status 1 or 4 shows a red "多", 2 or 3 a green "空", and 0 a dash. Any other value leaves
		// the previous text of a recycled row. Non-VIP users see only "*".
		if(App.vip){
			switch (item.status) {
			case 1:
			case 4:
				itemOptional.tvStatus.setText("多");
				itemOptional.tvStatus.setTextColor(App.Color.red);
				break;
			case 2:
			case 3:
				itemOptional.tvStatus.setText("空");
				itemOptional.tvStatus.setTextColor(App.Color.green);
				break;
			case 0:
				itemOptional.tvStatus.setText("-");
				break;
			}			
		} else{
			itemOptional.tvStatus.setText("*");
		}
		
		// Column widths are fixed fractions of App.get_width() that add up to 0.93 of it; tvID
		// gets no width here.
		itemOptional.tvCode.setWidth((int) (App.get_width() * 0.19));
		itemOptional.tvTitle.setWidth((int) (App.get_width() * 0.18));
		itemOptional.tvPrice.setWidth((int) (App.get_width() * 0.21));
		itemOptional.tvRate.setWidth((int) (App.get_width() * 0.21));
		itemOptional.tvStatus.setWidth((int) (App.get_width() * 0.15));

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
		TextView tvStatus;
	}

	/**
	 * The sign of each comparison is flipped for descending order. An unknown title makes every
	 * pair compare equal, and since Collections.sort is stable the order stays as it was. An empty
	 * list returns without notifying the view.
	 */
	public void sort(final String title, final boolean desc) {
		if( list.isEmpty() ) {
			return ;
		}
		
		Collections.sort(list, new Comparator<StockItem>() {
			@Override
			public int compare(StockItem lhs, StockItem rhs) {
				if( title == "code" ) {
					return (desc ? -1 : 1) * lhs.code.compareTo(rhs.code);
				} else if ( title == "title" ) {
					return (desc ? -1 : 1) * ChineseToPinyin.compare(lhs.title, rhs.title);
				} else if ( title == "price" ) {
					return (desc ? -1 : 1) * Float.compare(lhs.price, rhs.price);
				} else if ( title == "rate" ) {
					return (desc ? -1 : 1) * Float.compare(lhs.rate, rhs.rate);
				}
				
				return 0;
			}
		});
		
		notifyDataSetChanged();
	}
}
