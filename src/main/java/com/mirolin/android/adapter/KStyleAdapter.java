/*
 * Lists a fixed array of titles as menu rows and highlights the one row whose position matches
 * selectedIndex, giving it a different background and a selected/pressed text state. Views are
 * recycled through a tag holder.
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

import com.mirolin.android.R;

public class KStyleAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted until setSelected is called.
	 */
	private int selectedIndex = -1;
	private String[] strTitles;


	public KStyleAdapter(Context context, String[] titles) {
		this.mContext = context;
		this.strTitles = titles;
	}

	public int getCount() {
		return strTitles.length;
	}

	public Object getItem(int position) {
		return strTitles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index; the caller must trigger a redraw, such as notifyDataSetChanged, for
	 * the highlight to move.
	 */
	public void setSelected(int pos) {
		selectedIndex = pos;		
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		parent.setBackgroundColor(Color.BLACK);

		TableCell tableCell;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listview_market, null, false);
			tableCell = new TableCell();
			tableCell.textView = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(tableCell);
		} else {
			tableCell = (TableCell) convertView.getTag();
		}
		
		TextView textView = tableCell.textView;

		// Both branches set every state because a recycled view may still carry the highlight from
		// another position.
		if( selectedIndex == position ) {
			textView.setSelected(true);
			textView.setPressed(true);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.NDBlack));
		} else {
			textView.setSelected(false);
			textView.setPressed(false);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.DividerColor));
		}
				
		textView.setText(strTitles[position]);

		return convertView;
	}

	public class TableCell {
		TextView textView;
	}

}
