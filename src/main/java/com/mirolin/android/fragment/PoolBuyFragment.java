/*
 * Pages a buy list from one of two endpoints, picked by the inherited mPoolType, using the
 * load-more list and counters of BSPoolFragment. The request tag becomes responseResult's urlTag
 * and is passed to mAdapter.setData as its load-more flag.
 */
package com.mirolin.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.view.LoadListView;

import org.json.JSONObject;

public class PoolBuyFragment extends BSPoolFragment implements LoadListView.OnLoadMoreListener
{
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_bspool, container, false );
		return view;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		mLoadListView.setLoadMoreListener( this );
	}

	@Override
	public void refresh() {
		if( mPoolType == BSPoolType.BS_POOL_DAY ) {
			requestJson( App.url + "&34144&&1&&0&&" + nLoadCount + "&&", "false" );
		} else {
			requestJson( App.urlHost + ":6201/data&4353&1&" + nLoadCount, "false" );
		}
	}

	@Override
	public void responseResult( JSONObject json, String urlTag ) {
		if( mPoolType == BSPoolType.BS_POOL_DAY ) {
			nLoadTotal = json.optInt( "Total" );
		} else {
			nLoadTotal = json.optInt( "total" );
		}
		boolean bLoadMore = urlTag.compareTo( "true" ) == 0 ? true : false;
		mAdapter.setData( json, 1, bLoadMore );
	}

	@Override
	public void loadingMore() {
		// For the day pool, the next page of 20 is requested with tag "true". For the other pool,
		// nLoadCount grows by 20 first and that many rows are requested again with tag "false".
		// Once nLoadCount reaches nLoadTotal, the footer is hidden.
		if( nLoadCount < nLoadTotal ) {
			nLoadPage++;

			if( mPoolType == BSPoolType.BS_POOL_DAY ){
				requestJson( App.url + "&34144&&1&&" + nLoadPage + "&&20&&","true" );
				nLoadCount += 20;
			} else {
				nLoadCount += 20;
				requestJson( App.urlHost + ":6201/data&4353&1&" + nLoadCount, "false" );
			}
		} else {

			mLoadListView.setFooterVisible( View.GONE );
		}
	}
}
