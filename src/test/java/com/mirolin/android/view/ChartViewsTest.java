/*
 * Tests the chart views directly, built in code rather than inflated from layouts. It covers the
 * K-line, time-share, five-level and page-indicator views and the loading spinner. bars and tick
 * build JSON in the shape the views take, and canvas gives a 480 by 480 bitmap canvas. The tests
 * read the data a view holds through field, and each draw must complete without throwing. The
 * five-level test swaps in a canvas that records text positions, so it can check where text lands.
 */
package com.mirolin.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirolin.android.AppHarness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The time-share, five-level and K-line views that the detail screens draw. */
public class ChartViewsTest extends AppHarness {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Dates step one day in seconds from 1700000000. Open 10000 and low 9800 stay fixed while high
	 * and close rise by 10 per bar, so bar 3 has high 10330 and close 10130.
	 */
	private static JSONObject bars(int n) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < n; i++) {
			data.put(new JSONObject().put("lDate", 1700000000 + i * 86400).put("lBuySellPoint", 0).put("lOpenPrice", 10000)
					.put("lMinPrice", 9800).put("lMaxPrice", 10300 + i * 10).put("lClosePrice", 10100 + i * 10)
					.put("lVolume", 5000).put("lAmount", 50000));
		}
		return new JSONObject().put("nSize", n).put("Data", data);
	}

	private static JSONObject tick(int price, int volume) throws Exception {
		// lAmount is volume * price / 1000 in int arithmetic: 100 at 10000 gives 1000.
		return new JSONObject().put("lNewPrice", price).put("lVolume", volume).put("lAmount", volume * price / 1000)
				.put("lAvgPrice", price);
	}

	private static Canvas canvas() {
		return new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void viewsMadeInCodeTakeDataAndDraw() throws Exception {
		KLineView kline = new KLineView(context);
		// Laid out before it gets data, so drawing has a size to work with.
		kline.layout(0, 0, 480, 480);
		kline.upDataKline(bars(20));
		kline.draw(canvas());
		assertEquals(20, bars(kline));

		TimeView time = new TimeView(context);
		time.layout(0, 0, 480, 480);
		time.upData(new JSONObject().put("LastClose", 10000).put("Open", 10000).put("Min", 9900).put("Max", 10100)
				.put("Volume", 300).put("Amount", 3000).put("TickData", new JSONArray().put(tick(10000, 100))));
		time.draw(canvas());

		NDIndicator indicator = new NDIndicator(context);
		indicator.setPageCount(9);
		// After setPageCount, the indicator's left offset mLeft is positive.
		assertTrue(indicator.mLeft > 0);
	}

	@Test
	public void timeShareMinuteWithoutTradesHasNoVolume() throws Exception {
		TimeView time = new TimeView(context);
		// lVolume is a running total: 100, 100, 250. Each minute's volume is the change in it:
		// 100, then 100 - 100 = 0, then 250 - 100 = 150.
		JSONArray ticks = new JSONArray().put(tick(10000, 100)).put(tick(10050, 100)).put(tick(10100, 250));
		time.upData(new JSONObject().put("LastClose", 10000).put("Open", 10000).put("Min", 10000).put("Max", 10100)
				.put("Volume", 250).put("Amount", 2500).put("TickData", ticks));
		List<?> data = (List<?>) field(time, "data");
		assertEquals(100f, field(data.get(0), "volume"));
		assertEquals(0f, field(data.get(1), "volume"));
		assertEquals(150f, field(data.get(2), "volume"));
	}

	@Test
	public void kLineTakesTwoFingersByIndexAndAnUpdateBeforeItsSeries() throws Exception {
		KLineView kline = new KLineView(context);
		kline.upDataIndustry(bars(1)); // the latest bar, before the series: nothing to update yet
		assertEquals(0, bars(kline));

		kline.layout(0, 0, 480, 480);
		kline.upDataKline(bars(60));
		kline.draw(canvas());
		kline.setOnTouchEventListener(touched -> { }); // as the detail screens set it
		// the first finger was lifted and put down again: pointer ids 1 and 2 stand at indices 0 and 1
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 1;
		props[1].id = 2;
		MotionEvent.PointerCoords[] down = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		down[0].x = 200;
		down[0].y = 300;
		down[1].x = 300;
		down[1].y = 300;
		MotionEvent.PointerCoords[] spread = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		spread[0].x = 100;
		spread[0].y = 300;
		spread[1].x = 400;
		spread[1].y = 300;
		// ACTION_POINTER_DOWN with index 1 in the pointer index bits means the second finger goes
		// down.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// One finger, with pointer id 1, at x 200.
		kline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] { props[0] },
				new MotionEvent.PointerCoords[] { down[0] }, 0, 0, 1, 1, 0, 0, 0, 0));
		// Both fingers down, 100 px apart.
		kline.onTouchEvent(MotionEvent.obtain(0, 0, pointerDown, 2, props, down, 0, 0, 1, 1, 0, 0, 0, 0));
		// The fingers spread to 300 px apart.
		kline.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, props, spread, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue((Integer) field(kline, "rangTo") < 60); // the fingers set the range of bars shown
	}

	@Test
	public void fiveLevelsStayInsideAViewLaidOutAwayFromTheLeft() throws Exception {
		TimeDetailView detail = new TimeDetailView(context);
		// Laid out from x 280 to 480, so the view is 200 wide but its left edge is at 280. Text
		// must land between 0 and 200 in the view's own coordinates.
		detail.layout(280, 0, 480, 480);
		JSONArray levels = new JSONArray();
		for (int i = 0; i < 5; i++) {
			levels.put(new JSONObject().put("lSellPrice", 10010 + i * 10).put("lSellVolume", 300)
					.put("lBuyPrice", 9990 - i * 10).put("lBuyVolume", 400));
		}
		// Five sell levels above 10000 and five buy levels below it, 10 apart.
		detail.upData(new JSONObject().put("BuySell5", levels).put("OtherData", new JSONObject().put("LTP", 800)
				.put("Volume", 1000).put("lastClose", 10000).put("lNewPrice", 10000)));
		List<Float> xs = new ArrayList<Float>();
		// The overridden drawText records each x and draws nothing.
		detail.draw(new Canvas(Bitmap.createBitmap(200, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				xs.add(x);
			}
		});
		for (float x : xs) {
			assertTrue("text at " + x, x >= 0 && x <= detail.getWidth());
		}
	}

	@Test
	public void loadingViewStopsTurningWhenItsScreenLetsItGo() {
		// A real activity window lets the view be attached and detached.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(activity);
		activity.setContentView(content);
		NDLoadingView loading = new NDLoadingView(activity);
		content.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		loading.show();
		Animatable turning = (Animatable) loading.getDrawable();
		assertTrue(turning.isRunning());
		// Detaching the view must stop the animation, and attaching it again must restart it.
		content.removeView(loading);
		assertFalse(turning.isRunning());
		content.addView(loading);
		assertTrue(turning.isRunning());
	}
}
