/*
 * Exercises the stock detail screen for 浦发银行, code 600000, opened by its id 17377216. It covers
 * following and unfollowing the stock, the time-share, five-level and K-line views with period
 * changes, and the finance page's tap on a score category. It also covers the signal history page,
 * which jumps to the K-line at a signal's date. Each test opens a fresh screen through open, which
 * signs in the demo account first. Counts such as 241 time-share points and 15 K-line bars are
 * what the loaded data yields.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.view.KLineView;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** The stock detail screen. */
public class StockActivityTest extends AppHarness {

	/**
	 * Signs in without saving the sign-in, then opens the screen. The id extra selects the stock,
	 * and the name joins the code in the title.
	 */
	private StockActivity open(String id, String name) {
		signIn("demo", "demo123", false);
		Intent intent = new Intent().putExtra("key_stockId", id).putExtra("key_stockName", name);
		return launch(StockActivity.class, intent);
	}

	@Test
	public void addAndRemoveFollowMyStocks() {
		StockActivity stock = open("17377216", "浦发银行");
		assertEquals("浦发银行 600000", ((TextView) stock.findViewById(R.id.tvTitle)).getText().toString());
		View add = stock.findViewById(R.id.ivAdd), del = stock.findViewById(R.id.ivDel);
		// demo already follows this stock, so the remove button shows and the add button is gone.
		waitFor(() -> del.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, add.getVisibility());

		del.performClick();
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, del.getVisibility());
		// Removing the stock sets App.istockUpdated, the flag the my-stocks list reads.
		assertTrue(App.istockUpdated);
		// A fresh screen must read the removal back and show the add button.
		stock = open("17377216", "浦发银行");
		View add2 = stock.findViewById(R.id.ivAdd);
		waitFor(() -> add2.getVisibility() == View.VISIBLE);

		add2.performClick();
		View del2 = stock.findViewById(R.id.ivDel);
		waitFor(() -> del2.getVisibility() == View.VISIBLE);
	}

	@Test
	public void timeShareFiveLevelsAndKLinePeriods() {
		StockActivity stock = open("17377216", "浦发银行");
		// Loading is done once the time-share data list holds 241 points and the five-level view
		// has its bottom message.
		waitFor(() -> ((List<?>) field(stock.findViewById(R.id.timeView), "data")).size() == 241);
		waitFor(() -> field(stock.findViewById(R.id.timeDetailView), "mBottomMsg") != null);
		KLineView kline = (KLineView) stock.findViewById(R.id.klineView);
		waitFor(() -> bars(kline) == 15);

		stock.findViewById(R.id.btnSel).performClick();
		ListView periods = (ListView) stock.findViewById(R.id.listViewStock);
		// Row 5 of the period list gives 60 bars and sets mIsHourK.
		tapRow(periods, 5);
		waitFor(() -> bars(kline) == 60);
		assertTrue(kline.mIsHourK);
		tapRow(periods, 6);
		// Row 6 is a longer period with fewer than five bars, and it clears mIsHourK.
		waitFor(() -> bars(kline) < 5);
		assertTrue(!kline.mIsHourK);
	}

	@Test
	public void financeScoresExplainACategoryOnTap() {
		StockActivity stock = open("17377216", "浦发银行");
		((ViewPager) stock.findViewById(R.id.aViewPager)).setCurrentItem(2);
		// Page 2 of the pager is the finance page; the short settle lets it attach and start
		// loading.
		settle(10);
		View finance = stock.findViewById(R.id.financeView);
		waitFor(() -> field(finance, "mJsonDic") != null);
		// Laying out and drawing at 720 by 1000 gives the view the geometry its tap handling
		// needs. The touch at x 400, y 990 falls near the bottom, on the category with index 2.
		finance.layout(0, 0, 720, 1000);
		finance.draw(new Canvas(Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		finance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 990, 0));
		assertEquals(2, field(finance, "mSelected"));
		assertEquals(true, field(finance, "mSwitch"));
	}

	@Test
	public void signalHistoryJumpsToKLineAtItsDate() {
		StockActivity stock = open("17377216", "浦发银行");
		ViewPager pager = (ViewPager) stock.findViewById(R.id.aViewPager);
		// Page 3 is the signal history.
		pager.setCurrentItem(3);
		settle(10);
		ListView history = (ListView) stock.findViewById(R.id.lvStock);
		// 600000: long on days 3 and 14, short on day 8
		waitFor(() -> history.getCount() == 2);
		// With two long signals, tvSecond shows 2 and tvFourth shows a value with a plus sign.
		assertEquals("2", ((TextView) stock.findViewById(R.id.tvSecond)).getText().toString());
		assertTrue(((TextView) stock.findViewById(R.id.tvFourth)).getText().toString().startsWith("+"));
		// btKEmpty switches the list to the one short signal and relabels tvFirst; btKMore
		// switches back to the two long ones.
		stock.findViewById(R.id.btKEmpty).performClick();
		waitFor(() -> history.getCount() == 1);
		assertEquals("避险次数：", ((TextView) stock.findViewById(R.id.tvFirst)).getText().toString());
		stock.findViewById(R.id.btKMore).performClick();
		waitFor(() -> history.getCount() == 2);

		// the long signal of day 14: ten days before it lie fewer than the 15 days of bars, whatever today is
		Object fragment = stock.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.aViewPager + ":3");
		// The time of row 1's signal, in seconds.
		long time = ((JSONArray) field(fragment, "mJsonArray")).optJSONObject(1).optLong("time");
		KLineView kline = (KLineView) stock.findViewById(R.id.klineView);
		// Waiting for the usual 15 bars first means any later change in the count comes from the
		// jump.
		waitFor(() -> bars(kline) == 15);
		tapRow(history, 1);
		settle(50);
		// The tap moves the pager to page 1, the K-line, and puts it in history mode.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(kline.mIsHistory);
		// the K-line now starts ten days before the signal
		waitFor(() -> bars(kline) < 15);
		long first = (Long) field(((List<?>) field(kline, "mKlineArr")).get(0), "date") / 1000;
		// Bar dates are in milliseconds. 864000 s is ten days, and the window lets the first bar
		// fall up to four days after that mark.
		assertTrue(first >= time - 864000 && first < time - 864000 + 4 * 86400);
	}
}
