/*
 * Shows a stock's K-line chart and picks the request URL from the chart style kept in the view
 * (nKStyle). Every response goes through responseResult, which routes by tag to the bar,
 * latest-data or industry update of the view. onViewCreated loads 200 bars of style 0.
 * updateKStyle switches styles, and requestKlineHistroy loads older bars. Touches on the chart are
 * broadcast so the host can react.
 */
package com.mirolin.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.view.KLineView;
import com.mirolin.android.view.NDFatherView;

import org.json.JSONObject;

public class StockDaysFragment extends BaseFragment {
	private KLineView mView = null;
	private String mStockId;
	/**
	 * Tags by index: 0 for full bar lists, 1 for latest-only data, 2 for industry data.
	 */
	private String[] mUrlTag={"Kline","timesData","Industry"};
	/**
	 * Indexed by nKStyle, so valid styles are 0 to 6. A larger value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] mMoreK={"&35104&&0&&","&34834&&0&&","&34835&&0&&","&34836&&0&&",
			"&34837&&0&&","&34838&&0&&","&34839&&0&&"};
	
	private Boolean mIsStock = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stockdays, container,false);
		
		return view;
	}
	/**
	 * view创建成功后的操作
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStockId = getArguments().getString(getString(R.string.key_stockId));
		
		mView = (KLineView) view.findViewById(R.id.klineView);
		mView.setOnTouchEventListener(new NDFatherView.OnTouchEventListener() {
			
			@Override
			public void onTouched(boolean isTouching) {
				Intent intent = new Intent();
				intent.setAction(getString(R.string.touchEventTag));
				intent.putExtra(getString(R.string.touchState), isTouching);
				getActivity().sendBroadcast(intent);
			}
		});
		
		setHorizontal(false);
		String url=App.url+mMoreK[0]+"0&&200&&"+mStockId+"&";
		showLoadingView(view, R.id.loadingView);
		super.requestJson(url,mUrlTag[0]);
		
		// mIsStock is set only after the first request goes out. It then decides whether style 4
		// uses the hourly endpoint.
		StockStyle sStyle = getStockStyle(mStockId);
		if(sStyle == StockStyle.Stock){
			mIsStock = true;
		}else{
			mIsStock = false;
		}
	}
	/**
	 * 横竖屏切换
	 * @param isHorizontal 是否横屏
	 */
	public void setHorizontal(boolean isHorizontal){
		if(mView!=null){
			mView.bHorizontal=isHorizontal;
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void refresh(){
		String url="";
		// The bits above 24 give the security type. Types 3 and up take the industry request.
		int nType = Integer.valueOf(mStockId)>>24;
		if (nType < 3) {
			// Styles 1 to 4 reload 200 bars. Style 0 and styles 5 and 6 fetch only one record,
			// sent under the latest-data tag.
			if(mView.nKStyle>0&&mView.nKStyle<5){
				if(mIsStock && (mView.nKStyle == 4)){
					url = App.urlHost + ":6201/data&4354&" + mStockId
							+ "&" + "0" + "&" + "200" + "&&";
					mView.mIsHourK = true;
				}else{
					url=App.url+mMoreK[ mView.nKStyle ]+"0&&200&&"+mStockId+"&";
					mView.mIsHourK = false;
				}
				super.requestJson(url,mUrlTag[0]);
			}else{
				url=App.url+mMoreK[ mView.nKStyle ]+"0&&1&&"+mStockId+"&";
				mView.mIsHourK = false;
				super.requestJson(url,mUrlTag[1]);
			}
		} else {
			url=App.url+"&35104&&0&&"+"0"+"&&1&&"+mStockId+"&";
			super.requestJson(url,mUrlTag[2]);
		}
	}
	/**
	 * 请求更新K线图
	 * @param nKStyle 类别
	 */
	public void updateKStyle(int nKStyle){
		String url = "";
		// For stocks, style 4 switches to the endpoint on port 6201 and flags the view as hourly.
		if(mIsStock && nKStyle == 4){
			url = App.urlHost + ":6201/data&4354&" + mStockId
					+ "&" + "0" + "&" + "200" + "&&";
			mView.mIsHourK = true;
		}else{
			url=App.url+mMoreK[nKStyle]+"0&&200&&"+mStockId+"&";
			mView.mIsHourK = false;
		}
		super.requestJson(url,mUrlTag[0]);
		// The style is stored after the request is sent. Later refresh calls follow the new style.
		mView.nKStyle = nKStyle;
		mView.mIsHistory = false;
	}
	/**
	 * 获得json,更新控件
	 */
	@Override
	public void responseResult(JSONObject result,String urlTag){
		if(mUrlTag[0].compareTo(urlTag)==0){
			mView.upDataKline(result);
		}else if(mUrlTag[1].compareTo(urlTag)==0){
			mView.upDataNew(result);
		}else{
			mView.upDataIndustry(result);
		}
	}
	/**
	 * 请求历史K线
	 * @param time
	 */
	public void requestKlineHistroy(long time){
		// The request starts 864000 below the given time, and mIsHistory tells the view the reply
		// holds older bars.
		String url=App.url+"&35104&&1&&0&&200&&"+mStockId+"&"+(time-864000L)+"&";
		super.requestJson(url,mUrlTag[0]);
		mView.mIsHistory = true;
	}
}
