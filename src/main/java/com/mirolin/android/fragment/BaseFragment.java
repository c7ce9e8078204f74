/*
 * Base for the app's fragments. On view creation it records the screen size and a scale factor,
 * and it offers helpers for scaling, classifying stock ids, checking trading hours and issuing
 * Volley GET requests. Requests report back through the overridable responseResult and
 * errorResponseResult hooks, and refresh is likewise an empty hook for subclasses.
 */
package com.mirolin.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.volley.VolleyError;
import com.mirolin.android.CallInterface.VolleyInterface;
import com.mirolin.android.VolleySingleton;
import com.mirolin.android.view.NDLoadingView;

import org.json.JSONObject;

public class BaseFragment extends Fragment {

	public static final String URLTAG = "RequestTag";
	
	public enum StockStyle {
		Market, Stock, Industry
	}
	
	/**
	 * The shorter screen side divided by 320; for example, a 1080x1920 screen gives 3.375, so
	 * pixel(10) returns 33.75. It stays 1.0 until onViewCreated runs.
	 */
	private float mPixelAnchor = 1.0f;
	private int mWidth, mHeight;
	
	protected NDLoadingView mLoadingView = null;
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);  
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if( dm.heightPixels < dm.widthPixels )
			mPixelAnchor = dm.heightPixels / 320.0f;
		else
			mPixelAnchor = dm.widthPixels / 320.0f;
		
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
    }
    
    public float pixel( float len ) {
    	return len * mPixelAnchor;
    }
    
    public float pixel( int len ) {
    	return len * mPixelAnchor;
    }
    
    public int get_Width() {
    	return mWidth;
    }
    
    public int get_Height() {
    	return mHeight;
    }
    
    protected void showLoadingView(View view, int id) {
        mLoadingView = (NDLoadingView) view.findViewById(id);
        mLoadingView.show();
    }

    /**
     * Integer.valueOf throws on non-numeric text. A prefix of 3 or more means Industry. Prefix 1
     * tests the hundred-thousands digit, prefixes 0 and 2 test the code divided by 10000, and
     * anything unmatched is Market. For example, 17377216 shifts to prefix 1 and leaves 600000,
     * whose digit 6 makes it Stock.
     */
    public StockStyle getStockStyle(String stockId) {
		StockStyle style = StockStyle.Market;
		
		// high 8 bits: market prefix, low 24 bits: code
		long head8 = Integer.valueOf(stockId);
		head8 = head8 >> 24;
		
		if( head8 < 3 ) {			
			long tail24 = Integer.valueOf(stockId) % (1 << 24);
			if( head8 == 1 ) {
				head8 = tail24 / 100000;
				if( head8 == 6 || head8 == 9 ) {
					style = StockStyle.Stock;
				} 
			} else {
				head8 = tail24 / 10000;
				if( head8 == 0 || head8 == 20 || head8 == 30) {
					style = StockStyle.Stock;
				}
			}
		} else {
			style = StockStyle.Industry;
		}
		
		return style;
	}
	
    public boolean isTradingTime() {
		Time time = new Time();
		time.setToNow();
		
		// Time.weekDay runs from 0 for Sunday to 6 for Saturday, so this admits Monday to Friday.
		// hhmm packs the clock time, so 9:30 becomes 930. The windows are 9:15 to 11:30 and 13:00
		// to 15:30, both inclusive.
		if (time.weekDay > 0 && time.weekDay < 6) {
	        int hhmm = time.hour * 100 + time.minute;
	        		        
	        if ((hhmm > 914 && hhmm < 1131) || (hhmm >= 1300 && hhmm < 1531))
	        	return true;		        
		} 
		
		return false;
	}
	
    public void refresh() {
    }
    
    public void errorResponseResult(String response, String tag) {
    	
    }
   
    public void responseResult(JSONObject response, String tag) {
    	
    }
    
    public void requestJson(String url) {
    	requestJson(url, URLTAG);
    }
    
    public void requestJson(String url, String tag) {
    	// A detached fragment has no activity to supply a context, so the request is skipped
    	// silently.
    	if (getActivity() == null) {
			return ;
		}
    	VolleySingleton.VolleyInstance.requestGet(url, new VolleyInterface(getActivity().getApplicationContext(), tag,
				null, null) {

			// Both callbacks hide the loading view before dispatching, so a subclass hook sees it
			// already hidden. The error path passes an empty string in place of a response body.
			@Override
			public void onRequestSuccess(JSONObject result, String backTag) {
				if( mLoadingView != null )
					mLoadingView.hide();
				responseResult(result, backTag);
			}

			@Override
			public void onRequestError(VolleyError error, String backTag) {
				if( mLoadingView != null )
					mLoadingView.hide();
				errorResponseResult("", backTag);
			}
		});
    	
    }
}
