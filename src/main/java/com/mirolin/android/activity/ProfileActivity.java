/*
 * Lists three profile rows: account name, expiry date and phone-binding state. Each row is read
 * from App's static fields every time it is drawn, so a redraw is enough to show new values. Only
 * the phone row, and only while no phone is bound, responds to taps: it opens MobileActivity for a
 * result. A RESULT_OK return redraws the list so the row follows App.cellsure.
 */
package com.mirolin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;

/**
 * 我的资料：账号、使用期限、手机绑定
 */
public class ProfileActivity extends BaseActivity {

	/**
	 * The order fixes the row positions: 0 is the account, 1 the expiry, 2 the phone. getItem, the
	 * click handler and the arrow all rely on index 2 being the phone row.
	 */
	private static final String[] TITLES = { "我的账号", "使用期限", "手机绑定" };
	private ProfileAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		((TextView) findViewById(R.id.mid_title)).setText(R.string.title_profile);
		((ImageButton) findViewById(R.id.left_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		mAdapter = new ProfileAdapter();
		ListView listView = (ListView) findViewById(R.id.lvSetting);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 2 && !App.cellsure) {
					startActivityForResult(new Intent(ProfileActivity.this, MobileActivity.class), 0);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, and any result other than RESULT_OK leaves the rows as
		// they were.
		if (resultCode == RESULT_OK) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ProfileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public String getItem(int position) {
			switch (position) {
			case 0:
				return App.username;
			case 1:
				// A duetime of zero or less shows 未开通; a positive one is shown as a date.
				return App.duetime > 0 ? App.timestamp2ymd(App.duetime) : "未开通";
			default:
				// Position 2, the phone row, falls through to the default branch.
				return App.cellsure ? "已绑定" : "未绑定";
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is. Every field is overwritten below, so nothing stale
			// from its previous position survives.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.listview_profile, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(TITLES[position]);
			((TextView) convertView.findViewById(R.id.tvValue)).setText(getItem(position));
			// The arrow appears only where a tap does something, matching the click condition.
			// INVISIBLE keeps its space, so values line up on every row.
			convertView.findViewById(R.id.ivArrow).setVisibility(
					position == 2 && !App.cellsure ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
