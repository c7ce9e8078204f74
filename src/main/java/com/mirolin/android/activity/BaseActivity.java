/*
 * Base activity that gives subclasses screen-scaled sizes, a stock-id classifier, a trading-hours
 * check and a JSON GET helper. onCreate stores the screen size and the scale factor that pixel
 * multiplies by. requestJson sends through VolleySingleton and routes results to responseResult or
 * errorResponseResult. Those two, like refresh, are empty hooks for subclasses to override.
 */
package com.mirolin.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;

import com.android.volley.VolleyError;
import com.mirolin.android.CallInterface.VolleyInterface;
import com.mirolin.android.VolleySingleton;

import org.json.JSONObject;

public class BaseActivity extends Activity {

	/**
	 * Shorter screen side divided by 320; on a 720x1280 screen it is 2.25, so pixel(10) gives
	 * 22.5.
	 */
	private float mPixelAnchor = 1.0f;
	public static final String URLTAG = "RequestTag";
	private int mWidth;
	private int mHeight;

	public enum StockStyle {
		Market, Stock, Industry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.heightPixels < metrics.widthPixels) {
			mPixelAnchor = metrics.heightPixels / 320f;
		} else {
			mPixelAnchor = metrics.widthPixels / 320f;
		}
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
	}

	public float pixel(float p) {
		return mPixelAnchor * p;
	}

	public float pixel(int p) {
		return mPixelAnchor * p;
	}

	public int get_Width() {
		return mWidth;
	}

	public int get_Height() {
		return mHeight;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a non-numeric id.
	 */
	public StockStyle getStockStyle(String stockID) {
		// the top byte of the id holds the market code, the rest the code within it
		int i_market = Integer.valueOf(stockID) >> 24;
		if (i_market >= 3) {
			return StockStyle.Industry;
		}
		int i_id = Integer.valueOf(stockID) % (1 << 24);
		// Example: 16777216 + 600000 = 17377216 gives market 1 and id 600000, and 600000/100000 =
		// 6 yields Stock.
		if (i_market == 1) {
			i_market = i_id / 100000;
			if (i_market == 6 || i_market == 9) {
				return StockStyle.Stock;
			} else {
				return StockStyle.Market;
			}
		}
		// Markets 0 and 2 use the ten-thousands: id 300001 gives 30 and Stock, while 399001 gives
		// 39 and Market.
		i_market = i_id / 10000;
		if (i_market == 0 || i_market == 20 || i_market == 30) {
			return StockStyle.Stock;
		} else {
			return StockStyle.Market;
		}
	}

	public boolean isTradingTime() {
		Time now = new Time();
		now.setToNow();
		// Time.weekDay runs from 0 for Sunday to 6 for Saturday, so only Monday to Friday pass.
		if (now.weekDay <= 0 || now.weekDay >= 6) {
			return false;
		}
		// hhmm packs hour and minute, so 9:15 becomes 915; the windows cover 9:15–11:30 and
		// 13:00–15:30 in device local time.
		int hhmm = now.hour * 100 + now.minute;
		if (hhmm > 914 && hhmm < 1131 || hhmm >= 1300 && hhmm < 1531) {
			return true;
		}
		return false;
	}

	public void requestJson(String url) {
		requestJson(url, URLTAG);
	}

	public void requestJson(String url, String urlTag) {
		// Built on the application context with null listeners, which requestGet replaces through
		// successListener and errorListener.
		VolleySingleton.VolleyInstance.requestGet(url, new VolleyInterface(getApplicationContext(), urlTag,
				null, null) {
			@Override
			public void onRequestSuccess(JSONObject response, String urlTag) {
				responseResult(response, urlTag);
			}

			@Override
			public void onRequestError(VolleyError error, String urlTag) {
				// The VolleyError is dropped; subclasses get only an empty string and the tag.
				errorResponseResult("", urlTag);
			}
		});
	}

	public void responseResult(JSONObject response, String urlTag) {

	}

	public void errorResponseResult(String response, String urlTag) {

	}

	public void refresh() {

	}

}
