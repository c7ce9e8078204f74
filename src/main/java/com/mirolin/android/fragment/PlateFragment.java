/*
 * Shows a list of plate rows fetched as JSON, lets the user re-sort it by tapping one of four
 * header cells, and opens PlateDetailActivity for a tapped row. onViewCreated wires the headers,
 * the adapter and the list, then calls refresh; the JSON handed to responseResult goes to
 * PlateAdapter.setData, which parses the rows, re-applies the last sort and reports two status
 * counts through IPlateInterface to PlateCompareView. Header text colour doubles as sort state:
 * sort reads the tapped header's colour to pick the direction. The adapter keeps the chosen key,
 * so later data is sorted the same way.
 */
package com.mirolin.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.CallInterface.IPlateInterface;
import com.mirolin.android.R;
import com.mirolin.android.activity.PlateDetailActivity;
import com.mirolin.android.adapter.ChineseToPinyin;
import com.mirolin.android.view.PlateCompareView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlateFragment extends BaseFragment
{
	private PlateAdapter mAdapter;
	private TextView tvTitle, tvAmount, tvRate, tvStatus;
	public PlateCompareView mCmpView;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_plate, container, false );
		return view;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		mCmpView = (PlateCompareView)view.findViewById( R.id.plateCmpView );
		LayoutParams cmpLayoutParams = mCmpView.getLayoutParams();
		// The height is set in code from pixel(88), replacing whatever height the layout gave the
		// compare view.
		cmpLayoutParams.height = (int)pixel( 88 );
		mCmpView.setLayoutParams(cmpLayoutParams);

		tvTitle = (TextView)view.findViewById( R.id.tvFirst );
		tvTitle.setText( R.string.plate_title_title );
		tvAmount = (TextView)view.findViewById( R.id.tvSecond );
		tvAmount.setText( R.string.plate_title_amount );
		tvAmount.setGravity( Gravity.RIGHT );
		tvRate = (TextView)view.findViewById( R.id.tvThird );
		tvRate.setText( R.string.plate_title_rate );
		tvStatus = (TextView)view.findViewById( R.id.tvFour );
		tvStatus.setText( R.string.istock_title_celue );

		// Header widths are fractions of get_Width() that add up to 96 percent of it.
		tvTitle.setWidth( (int)( get_Width() * 0.26 ) );
		tvAmount.setWidth( (int)( get_Width() * 0.21 ) );
		tvRate.setWidth( (int)( get_Width() * 0.24 ) );
		tvStatus.setWidth( (int)( get_Width() * 0.25 ) );

		mAdapter = new PlateAdapter( getActivity() );
		// The listener has to be set before refresh below, because setData calls iPlateCall with
		// no null check.
		mAdapter.setPlateInterface( new IPlateInterface() {
			@Override
			public void upDataScale( int nLongCount, int nShortCount ) {
				mCmpView.scaleView( nLongCount, nShortCount );
			}
		} );
		ListView listView = (ListView)view.findViewById( R.id.listViewStock );
		listView.setAdapter( mAdapter );
		listView.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// The detail screen gets the id and title read back from the tapped row's text
				// views, not from the adapter's item.
				TextView tvID = (TextView)view.findViewById( R.id.tvID );
				TextView tvTitle = (TextView)view.findViewById( R.id.tvTitle );
				Bundle bun = new Bundle();
				bun.putString( getString( R.string.key_stockId ), tvID.getText().toString() );
				bun.putString( getString( R.string.key_stockName ), tvTitle.getText().toString() );
				Intent intent = new Intent( getActivity(), PlateDetailActivity.class );
				intent.putExtras( bun );
				startActivityForResult( intent, 0 );
				getActivity().overridePendingTransition( R.anim.slide_left_in, R.anim.slide_left_out );
			}
		} );

		showLoadingView( view, R.id.loadingView );
		refresh();

		// Each header maps to one comparator key of PlateAdapter.sort; "state" sorts by status
		// group.
		tvTitle.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvTitle, "title" );
			}
		} );
		tvAmount.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvAmount, "amount" );
			}
		} );
		tvRate.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvRate, "rate" );
			}
		} );
		tvStatus.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				sort( tvStatus, "state" );
			}
		} );
	}

	@Override
	public void refresh() {
		String strUrl = App.url + "&34305&&3&&0&&200&&";
		requestJson( strUrl );
	}

	@Override
	public void responseResult( JSONObject json, String urlTag ) {
		mAdapter.setData( json );
	}

	public void sort( TextView clickView, String flag ) {
		// Pure white marks the header of an ascending sort, near-white a descending one
		boolean descend = false;
		// Tap cycle from gray: the first tap sorts ascending and turns the header white; the next
		// sees white and sorts descending, setting 0xfffffffe; that near-white is not Color.WHITE,
		// so the third tap is ascending again.
		if( clickView.getCurrentTextColor() != Color.WHITE ) {
			descend = false;
		} else {
			descend = true;
		}

		// All four headers go back to gray, so only the tapped one carries sort state and a header
		// tapped later always starts ascending.
		int color = getResources().getColor( R.color.NDGray );
		tvTitle.setTextColor( color );
		tvAmount.setTextColor( color );
		tvRate.setTextColor( color );
		tvStatus.setTextColor( color );

		color = descend ? 0xfffffffe : 0xffffffff;
		clickView.setTextColor( color );

		mAdapter.sort( flag, descend );
	}

	/**
	 * Holds the parsed rows in mList, the current sort key and direction, and the response time
	 * used for status labels; a non-empty list is re-sorted and the view notified through sort.
	 */
	public class PlateAdapter extends BaseAdapter
	{
		private Context mContext;
		private ArrayList<PlateItem> mList;
		/**
		 * With these defaults, new data arrives ordered by rate, highest first, until a header is
		 * tapped.
		 */
		private String sortTitle = "rate";
		private boolean bDescend = true;
		/**
		 * Response "time" value; getView passes it to App.isHalfOfTwo to pick status labels.
		 */
		long mTimeSeconds;
		public IPlateInterface iPlateCall;

		public PlateAdapter( Context context ) {
			mContext = context;
			mList = new ArrayList<PlateItem>();
		}

		public void setPlateInterface( IPlateInterface m_iPlateCall ) {
			iPlateCall = m_iPlateCall;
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
			// Each numeric field must be present and parse as a number; otherwise valueOf throws
			// and setData stops part way, with mList already cleared.
			mTimeSeconds = Long.valueOf( json.optString( "time" ).trim() );
			JSONArray array = json.optJSONArray( "genreItems" );
			PlateItem item;
			mList.clear();
			int nLongCount = 0;
			int nShortCount = 0;
			for ( int index = 0; index < array.length(); index++ )
			{
				json = array.optJSONObject( index );
				item = new PlateItem();
				item.id = Integer.valueOf( json.optString( "GenreID" ).trim() );
				item.code = json.optString( "GenreCode" ).trim();
				item.title = json.optString( "GenreName" ).trim();
				// Amount is divided by 10000 and Rise by 100, e.g. Amount 350000000 gives 35000
				// and Rise 256 gives 2.56, shown as "2.56%".
				item.amount = Float.valueOf( json.optString( "Amount" ).trim() ) / 10000.0f;
				item.rate = Float.valueOf( json.optString( "Rise" ).trim() ) / 100.0f;
				item.status = Integer.valueOf( json.optString( "BSType" ) );

				// Only the low four bits of status are read: 0x1 and 0x4 count toward nLongCount,
				// and every other value, including 0 or anything above 4, counts toward
				// nShortCount.
				if( ( ( item.status & 0xf )== 0x1 )|| ( ( item.status & 0xf ) == 0x4 ) ) {
					nLongCount++;
				} else {
					nShortCount++ ;
				}

				mList.add( item );
			}

			// Re-sorting with the stored key keeps the user's chosen order across refreshes, and
			// sort also notifies the list.
			sort( sortTitle, bDescend );

			// The counts reach the fragment's listener, which scales mCmpView; this runs after
			// sorting even when no rows were parsed.
			iPlateCall.upDataScale( nLongCount, nShortCount );

		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			parent.setBackgroundColor( Color.BLACK );
			PlateItem item = (PlateItem)getItem( position );

			// A holder is created on every call but is only filled when inflating; recycled rows
			// take theirs from the view tag.
			ItemOptional itemOpt = new ItemOptional();
			if( null == convertView) {
				convertView = LayoutInflater.from( mContext ).inflate( R.layout.listview_plate, null );
				itemOpt.tvID = (TextView)convertView.findViewById( R.id.tvID );
				itemOpt.tvTitle = (TextView)convertView.findViewById( R.id.tvTitle );
				itemOpt.tvAmount = (TextView)convertView.findViewById( R.id.tvAmount );
				itemOpt.tvRate = (TextView)convertView.findViewById( R.id.tvRate );
				itemOpt.tvStatus = (TextView)convertView.findViewById( R.id.tvStatus );
				convertView.setTag( itemOpt );
			} else {
				itemOpt = (ItemOptional)convertView.getTag();
			}

			// Colours are reset first because recycled rows keep the colours of their previous
			// item; a rate of exactly 0 stays gray.
			itemOpt.tvRate.setTextColor( App.Color.gray );
			itemOpt.tvStatus.setTextColor( App.Color.gray );

			itemOpt.tvID.setText( String.valueOf( item.id ) );
			itemOpt.tvTitle.setText( item.title );
			itemOpt.tvRate.setText( String.format( "%.2f%%", item.rate ) );

			String amount;
			// amount is already in units of 10000; above 10000 it is divided again and shown with
			// the larger unit, e.g. 25000 becomes "2.50" with that unit, while 9000 stays
			// "9000.00" with the smaller one.
			if( item.amount > 10000.0 ) {
				amount = String.format( "%.2f亿", item.amount / 10000.0 );
			} else {
				amount = String.format( "%.2f万", item.amount );
			}
			itemOpt.tvAmount.setText( amount );

			int status = item.status & 0xf;
			// Without App.vip every status cell shows "*". With it, 0x1 and 0x4 get one label in
			// red and 0x2 and 0x3 another in green; when App.isHalfOfTwo(mTimeSeconds) is true,
			// 0x1 and 0x3 get a prefixed variant instead, and other values show "-".
			if( App.vip ) {
				switch ( status )
				{
				case 0x1:
				case 0x4:
					if( App.isHalfOfTwo( mTimeSeconds ) && status == 0x1 ) {
						itemOpt.tvStatus.setText( "预多" );
					} else {
						itemOpt.tvStatus.setText( "多" );
					}
					itemOpt.tvStatus.setTextColor( App.Color.red );
					break;
				case 0x2:
				case 0x3:
					if( App.isHalfOfTwo( mTimeSeconds ) && status == 0x3 ) {
						itemOpt.tvStatus.setText( "预空" );
					} else {
						itemOpt.tvStatus.setText( "空" );
					}
					itemOpt.tvStatus.setTextColor( App.Color.green );
					break;
				default:
					itemOpt.tvStatus.setText( "-" );
					break;
				}
			} else {
				itemOpt.tvStatus.setText( "*" );
			}

			// Row widths add up to 93 percent of get_Width() and are set again on every bind.
			double m_width = get_Width();
			itemOpt.tvTitle.setWidth( (int)( m_width * 0.25 ) );
			itemOpt.tvAmount.setWidth( (int)( m_width * 0.22 ) );
			itemOpt.tvRate.setWidth( (int)( m_width * 0.25 ) );
			itemOpt.tvStatus.setWidth( (int)( m_width * 0.21 ) );

			if( item.rate > 0 ) {
				itemOpt.tvRate.setTextColor( mContext.getResources().getColor( R.color.NDRed ) );
			} else if( item.rate < 0 ) {
				itemOpt.tvRate.setTextColor( mContext.getResources().getColor( R.color.NDGreen ) );
			}

			return convertView;
		}

		/**
		 * Key and direction are stored before the empty check, so a sort chosen while no data is
		 * loaded still applies to the next setData. The direction flips the comparator's sign, and
		 * an unknown key returns 0 for every pair, so the stable Collections.sort leaves the order
		 * unchanged.
		 */
		public void sort( final String title, final boolean desc ) {
			this.sortTitle = title;
			this.bDescend = desc;
			if( mList.isEmpty() ) {
				return;
			}
			Collections.sort( mList, new Comparator<PlateItem>() {
				@Override
				public int compare( PlateItem lhs, PlateItem rhs ) {
					if( title == "code" ) {
						return ( desc ? -1 : 1 )*lhs.code.compareTo( rhs.code );
					} else if( title == "title" ) {
						return ( desc ? -1 : 1 )*ChineseToPinyin.compare( lhs.title,rhs.title );
					} else if( title == "amount" ) {
						return ( desc ? -1 : 1 )*Float.compare( lhs.amount, rhs.amount );
					} else if( title == "rate" ) {
						return ( desc ? -1 : 1 )*Float.compare( lhs.rate, rhs.rate );
					} else if( title == "state" ) {
						// Ascending, statuses 0x1 and 0x4 sort after all others. Among them 0x4
						// comes before 0x1 (flag = rhs - lhs), and among the rest lower values
						// come first, so the order is 0x2, 0x3, 0x4, 0x1; descending reverses it.
						int lhsStatus = lhs.status & 0xf;
						int rhsStatus = rhs.status & 0xf;

						int flag = 0;
						if( lhsStatus == 0x1 || lhsStatus == 0x4 ) {
							if( rhsStatus != 0x1 && rhsStatus != 0x4 ) {
								flag = 1;
							} else {
								flag = rhsStatus - lhsStatus;
							}
						} else {
							if( rhsStatus == 0x1 || rhsStatus == 0x4 ) {
								flag = -1;
							} else {
								flag = lhsStatus - rhsStatus;
							}

						}
						return ( desc ? -1 : 1 )*flag;
					}
					return 0;
				};
			} );
			this.notifyDataSetChanged();
		}

		/**
		 * View holder kept in each row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		private class ItemOptional
		{
			TextView tvID;
			TextView tvTitle;
			TextView tvAmount;
			TextView tvRate;
			TextView tvStatus;
		}

		/**
		 * One parsed row: amount and rate hold the scaled values, and status holds the raw BSType,
		 * of which only the low four bits are read.
		 */
		private class PlateItem
		{
			int id;
			String code;
			String title;
			float amount;
			float rate;
			int status;
		}
	}
}
