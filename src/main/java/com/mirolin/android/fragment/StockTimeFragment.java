/*
 * Shows a stock's intraday chart and, for some Shanghai and Shenzhen codes, a five-level detail
 * panel on its right. onViewCreated sorts the id, lays out both views through setHorizontal, and
 * calls refresh. refresh requests intraday data and, for those stocks only, detail data, and
 * responseResult routes each reply by tag.
 */
package com.mirolin.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.view.NDFatherView;
import com.mirolin.android.view.TimeDetailView;
import com.mirolin.android.view.TimeView;

import org.json.JSONObject;

public class StockTimeFragment extends BaseFragment {
	private TimeView mView = null;
	private TimeDetailView mDetailView = null;
	private boolean mIsStock;
	private String mStockId;
	private String[] mUrlTag={"time","fiveDetail"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stocktime, container,false);
		return view;
	}
	/**
	 * view创建成功后的操作
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStockId = getArguments().getString(getString(R.string.key_stockId));
		
		// 判断是否是股票
		int nType = Integer.valueOf(mStockId).intValue() >> 24;
		mIsStock = false;
		// 只有上海股票和深圳股票才可以查看五档
		if (nType < 3) {
			int nStockCode = Integer.valueOf(mStockId).intValue() % (1 << 24);
			if (nType == 1) {
				int nTemp = nStockCode / 100000;
				if (nTemp == 6 || nTemp == 9) {
					mIsStock = true;
				}
			} else {
				int nTemp = nStockCode / 10000;
				if (nTemp == 0 || nTemp == 20 || nTemp == 30) {
					mIsStock = true;
				}
			}
		}

		mView = (TimeView) view.findViewById(R.id.timeView);
		mView.setOnTouchEventListener(new NDFatherView.OnTouchEventListener() {
			@Override
			public void onTouched(boolean isTouchEvent) {
				Intent i = new Intent();
				i.setAction(getString(R.string.touchEventTag));
				i.putExtra(getString(R.string.touchState), isTouchEvent);
				getActivity().sendBroadcast(i);
			}
		});
		
		mDetailView = (TimeDetailView) view.findViewById(R.id.timeDetailView);
		
		setHorizontal(false);
		
		showLoadingView(view, R.id.loadingView);
		
		refresh();
	}
	/**
	 * 横竖屏切换
	 */
	public void setHorizontal(boolean isHorizontal){
		// Non-stocks keep width 0, so the detail panel gets zero width and the chart reserves no
		// right part.
		float rightPartWidth = 0f;
		if (mIsStock) {
			if (isHorizontal) {
				// In landscape get_Height is the horizontal extent, so it takes 20% of it.
				// Portrait takes 30% of get_Width; for example, 1080 gives 324.
				rightPartWidth = get_Height() * 0.2f;
			} else {
				rightPartWidth = get_Width() * 0.3f;
			}
		}
		if(mView!=null){
			mView.mRightPartWidth=(int) rightPartWidth;
			mView.bHorizontal=isHorizontal;
		}
		if(mDetailView!=null){
			// The panel is pinned to the right edge, below a top offset that is smaller in
			// landscape.
			float x = get_Width() - rightPartWidth;
			float y = pixel(81);
			if (isHorizontal) {
				x = get_Height() - rightPartWidth;
				y = pixel(31);
			}
			mDetailView.setX(x);
			mDetailView.setY(y);
			mDetailView.topHeight = y;
			mDetailView.getLayoutParams().width = (int) rightPartWidth;
		}
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void refresh(){
		String url=App.url+"&33793&&0&&0&&0&&"+mStockId+"&";
		super.requestJson(url,mUrlTag[0]);
		// Detail data is requested only for stocks, so the detail view gets no data otherwise.
		if(mIsStock){
			url=App.url+"&33945&&0&&0&&0&&"+mStockId+"&";
			super.requestJson(url,mUrlTag[1]);
		}
	}
	/**
	 * 获得json,更新控件
	 */
	@Override
	public void responseResult(JSONObject result,String urlTag){
		if(mUrlTag[0].compareTo(urlTag)==0){
			mView.upData(result);
		}else{
			mDetailView.upData(result);
		}
	}
}
