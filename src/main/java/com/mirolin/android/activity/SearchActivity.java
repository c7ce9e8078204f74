/*
 * Searches stocks as the user types. Each edit sends the trimmed keyword to the server's search
 * page, using the keyword itself as the request tag. responseResult fills the list only while that
 * tag still equals the current input, so answers to older keystrokes are dropped. Clearing the
 * field empties the list without sending a request. Tapping a row reads the id and name back from
 * the row's views and opens StockActivity for plain stocks, or IndicesDetailActivity for
 * everything else.
 */
package com.mirolin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索股票：代码、名称或拼音首字母
 */
public class SearchActivity extends BaseActivity {

	private EditText searchView;
	private SearchAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		((TextView) findViewById(R.id.mid_title)).setText(R.string.title_search);
		((ImageButton) findViewById(R.id.left_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		mAdapter = new SearchAdapter();
		ListView listView = (ListView) findViewById(R.id.listViewStock);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id and name come from the tapped row's text views, which getView filled from
				// the item's "stockid" and "title" fields.
				String stockId = ((TextView) view.findViewById(R.id.tvID)).getText().toString();
				String title = ((TextView) view.findViewById(R.id.tvTitle)).getText().toString();
				App.activity_stock_tab = 0;
				Intent intent;
				// Anything getStockStyle does not report as StockStyle.Stock goes to the indices
				// screen.
				if (getStockStyle(stockId) == StockStyle.Stock) {
					intent = new Intent(SearchActivity.this, StockActivity.class);
				} else {
					intent = new Intent(SearchActivity.this, IndicesDetailActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.key_stockId), stockId);
				bundle.putString(getString(R.string.key_stockName), title);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		searchView = (EditText) findViewById(R.id.searchView);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				// Input made only of spaces counts as empty. setData(null) resets the list to an
				// empty array.
				if (keyword.length() == 0) {
					mAdapter.setData(null);
					return;
				}
				// Only the URL parameter is encoded. The raw trimmed keyword travels as the tag
				// that responseResult compares against.
				requestJson(App.www + "search.html?keyword=" + GetPasswordActivity.encodeParam(keyword), keyword);
			}
		});
	}

	@Override
	public void responseResult(JSONObject response, String urlTag) {
		// 只显示与当前输入对应的结果
		if (urlTag.equals(searchView.getText().toString().trim())) {
			// A response without a "result" array gives null here, which setData turns into an
			// empty list.
			mAdapter.setData(response.optJSONArray("result"));
		}
	}

	private class SearchAdapter extends BaseAdapter {

		/**
		 * Never null. It starts empty, so getCount is 0 before the first search.
		 */
		private JSONArray mList = new JSONArray();

		public void setData(JSONArray list) {
			mList = list == null ? new JSONArray() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return mList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.listview_search, parent, false);
			}
			// optString fills a missing field with an empty string instead of throwing.
			JSONObject item = getItem(position);
			((TextView) convertView.findViewById(R.id.tvID)).setText(item.optString("stockid"));
			((TextView) convertView.findViewById(R.id.tvCode)).setText(item.optString("code"));
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.optString("title"));
			return convertView;
		}
	}
}
