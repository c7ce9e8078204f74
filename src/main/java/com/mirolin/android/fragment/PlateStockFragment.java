/*
 * Lists the stocks for the one id passed in the fragment arguments, fetched as JSON, with
 * tap-to-sort headers, and opens StockActivity for a tapped row. onViewCreated reads stockId,
 * builds the adapter and calls refresh. The JSON given to responseResult goes to
 * PlateStockAdapter.setData, which parses the rows and re-applies the last sort. sort uses the
 * tapped header's text colour as its direction state: gray or near-white gives ascending and turns
 * the header white, and white gives descending and turns it near-white.
 */
package com.mirolin.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.activity.StockActivity;
import com.mirolin.android.adapter.ChineseToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlateStockFragment extends BaseFragment
{
	private PlateStockAdapter mAdapter;
	private String stockId;
	private TextView tvCode, tvTitle, tvPrice, tvRate;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_platestock, container, false );
		return view;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		tvCode = (TextView)view.findViewById( R.id.tvFirst );
		tvCode.setText( R.string.istock_title_code );
		tvTitle = (TextView)view.findViewById( R.id.tvSecond );
		tvTitle.setText( R.string.istock_title_title );
		tvPrice = (TextView)view.findViewById( R.id.tvThird );
		tvPrice.setText( R.string.istock_title_price );
		tvRate = (TextView)view.findViewById( R.id.tvFour );
		tvRate.setText( R.string.istock_title_rate );

		// The fractions (23, 22, 21 and 27 percent of get_Width()) match the ones getView applies
		// to each row, so headers line up with the columns.
		tvCode.setWidth( (int)( get_Width() * 0.23 ) );
		tvTitle.setWidth( (int)( get_Width() * 0.22 ) );
		tvPrice.setWidth( (int)( get_Width() * 0.21 ) );
		tvRate.setWidth( (int)( get_Width() * 0.27 ) );

		Bundle bun = getArguments();
		// getArguments must be non-null and hold key_stockId, because refresh below builds its
		// request from stockId.
		stockId = bun.getString( getString( R.string.key_stockId ) );

		mAdapter = new PlateStockAdapter( getActivity() );

		ListView listview = (ListView)view.findViewById( R.id.listviewStock );
		listview.setAdapter( mAdapter );
		listview.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				TextView tvID = (TextView)view.findViewById( R.id.tvID );
				TextView tvTitle = (TextView)view.findViewById( R.id.tvTitle );
				// App.activity_stock_tab is static state on App; it is set to 0 here before
				// StockActivity starts.
				App.activity_stock_tab = 0;
				Intent intent = new Intent( getActivity(), StockActivity.class );
				Bundle bun = new Bundle();
				bun.putString( getString( R.string.key_stockId ), tvID.getText().toString() );
				bun.putString( getString( R.string.key_stockName ), tvTitle.getText().toString() );
				intent.putExtras( bun );
				startActivityForResult( intent, 0 );
				getActivity().overridePendingTransition( R.anim.slide_left_in, R.anim.slide_left_out );
			}
		} );

		refresh();

		tvCode.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvCode, "code" );
			}
		} );
		tvTitle.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvTitle, "title" );
			}
		} );
		tvPrice.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvPrice, "price" );
			}
		} );
		tvRate.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvRate, "rate" );
			}
		} );
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void refresh() {
		// stockId is joined into the request as text, so a null stockId becomes the characters
		// "null".
		String strUrl = App.url + "&34306&&1&&0&&500&&" + stockId + "&";
		requestJson( strUrl );
	}

	/**
	 * Empty body: a failed request changes nothing here, and the list keeps its previous rows.
	 */
	@Override
	public void errorResponseResult( String response, String tag ) {

	}

	@Override
	public void responseResult( JSONObject json, String urlTag ) {
		mAdapter.setData( json );
	}

	public void sort( TextView clickView, String flag ) {
		// Pure white marks the header of an ascending sort, near-white a descending one
		boolean descend = false;
		// For example, the first tap on Price sorts ascending and turns it white, the second sorts
		// descending and sets 0xfffffffe, and the third sorts ascending again.
		if( clickView.getCurrentTextColor() != Color.WHITE ) {
			descend = false;
		} else {
			descend = true;
		}

		int color = getResources().getColor( R.color.NDGray );
		tvCode.setTextColor( color );
		tvTitle.setTextColor( color );
		tvPrice.setTextColor( color );
		tvRate.setTextColor( color );

		color = descend ? 0xfffffffe : 0xffffffff;
		clickView.setTextColor( color );

		mAdapter.sort( flag, descend );
	}

	public class PlateStockAdapter extends BaseAdapter
	{
		private Context mContext;
		private ArrayList<PlateStockItem> mList;
		/**
		 * New data is ordered by rate, highest first, until a header is tapped.
		 */
		private String sortTitle = "rate";
		private boolean bDescend = true;

		public PlateStockAdapter( Context context ) {
			mContext = context;
			mList = new ArrayList<PlateStockItem>();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem( int position ) {
			return mList.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		public void setData( JSONObject json ) {
			// The loop runs to nSize, not to the array's length, so nSize must not exceed the
			// number of stockItem entries; with nSize 0 the loop does not run and a missing
			// stockItem array is never read.
			int nSize = json.optInt( "nSize" );
			JSONArray stockItems = json.optJSONArray( "stockItem" );
			PlateStockItem item;
			mList.clear();
			for ( int index = 0; index < nSize; index++ )
			{
				json = stockItems.optJSONObject( index );
				item = new PlateStockItem();
				item.id = Integer.valueOf( json.optString( "stockID" ).trim() );
				item.code = json.optString( "stockCode" ).trim();
				item.title = json.optString( "stockName" ).trim();
				// Price and rise are both divided by 1000: NewPrice 15300 gives 15.30, and rise
				// -2500 gives "-2.50%", shown in green.
				item.price = Float.valueOf( json.optString( "NewPrice" ).trim() )/1000.0f;
				item.rate = Float.valueOf( json.optString( "rise" ).trim() )/1000.0f;
				mList.add( item );
			}

			sort( sortTitle, bDescend );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			parent.setBackgroundColor( Color.BLACK );
			PlateStockItem item = (PlateStockItem)getItem( position );

			// The holder is only filled when inflating; recycled rows reuse the one stored in
			// their tag.
			ItemOptional itemOpt = new ItemOptional();

			if( null == convertView) {
				convertView = LayoutInflater.from( mContext ).inflate( R.layout.listview_plate_stock, null );
				itemOpt.tvID = (TextView)convertView.findViewById( R.id.tvID );
				itemOpt.tvCode = (TextView)convertView.findViewById( R.id.tvCode );
				itemOpt.tvTitle = (TextView)convertView.findViewById( R.id.tvTitle );
				itemOpt.tvPrice = (TextView)convertView.findViewById( R.id.tvPrice );
				itemOpt.tvRate = (TextView)convertView.findViewById( R.id.tvRate );
				convertView.setTag( itemOpt );
			} else {
				itemOpt = (ItemOptional)convertView.getTag();
			}

			// Colours are reset because recycled rows keep the previous item's colours; a zero
			// rate keeps this gray.
			itemOpt.tvPrice.setTextColor( App.Color.gray );
			itemOpt.tvRate.setTextColor( App.Color.gray );

			itemOpt.tvID.setText( String.valueOf( item.id ) );
			itemOpt.tvCode.setText( item.code );
			itemOpt.tvTitle.setText( item.title );
			itemOpt.tvPrice.setText( String.format( "%.2f", item.price ) );
			itemOpt.tvRate.setText( String.format( "%.2f%%", item.rate ) );

			itemOpt.tvCode.setWidth( (int)( get_Width() * 0.23 ) );
			itemOpt.tvTitle.setWidth( (int)( get_Width() * 0.22 ) );
			itemOpt.tvPrice.setWidth( (int)( get_Width() * 0.21 ) );
			itemOpt.tvRate.setWidth( (int)( get_Width() * 0.27 ) );

			if( item.rate > 0 ) {
				itemOpt.tvRate.setTextColor( App.Color.red );
			} else if( item.rate < 0 ) {
				itemOpt.tvRate.setTextColor( App.Color.green );
			}

			return convertView;
		}

		/**
		 * Key and direction are stored even when the list is empty, so the next setData applies
		 * them. "price" is a key only this adapter has, and an unknown key returns 0, which leaves
		 * the stable sort order unchanged.
		 */
		public void sort( final String title, final boolean desc ) {
			this.sortTitle = title;
			this.bDescend = desc;
			if( mList.isEmpty() ) {
				return;
			}
			Collections.sort( mList, new Comparator<PlateStockItem>() {
				@Override
				public int compare( PlateStockItem lhs, PlateStockItem rhs ) {
					if( title == "code" ) {
						return ( desc ? -1 : 1 )*lhs.code.compareTo( rhs.code );
					} else if( title == "title" ) {
						return ( desc ? -1 : 1 )*ChineseToPinyin.compare( lhs.title,rhs.title );
					} else if( title == "price" ) {
						return ( desc ? -1 : 1 )*Float.compare( lhs.price, rhs.price );
					} else if( title == "rate" ) {
						return ( desc ? -1 : 1 )*Float.compare( lhs.rate, rhs.rate );
					}
					return 0;
				};
			} );
			this.notifyDataSetChanged();
		}

		private class ItemOptional
		{
			TextView tvID;
			TextView tvCode;
			TextView tvTitle;
			TextView tvPrice;
			TextView tvRate;
		}

		/**
		 * price and rate hold the values already divided by 1000.
		 */
		private class PlateStockItem
		{
			int id;
			String code;
			String title;
			float price;
			float rate;
		}
	}
}
