/*
 * Tests the market tab and its four pager pages: indices, plates, the day buy and sell pools, and
 * the hour pools. It also checks the detail screens their rows open. page signs in demo and opens
 * a new main screen, then moves the tab's pager and returns that page's fragment. It stores main
 * and market for the steps that follow. backend.setPaid switches an account's paid state; a paid
 * account sees the strategy column and unmasked pool names. The last test recreates the activity,
 * then checks that the market's refresh reaches the page on show.
 */
package com.mirolin.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.activity.IndicesDetailActivity;
import com.mirolin.android.activity.PlateDetailActivity;
import com.mirolin.android.activity.SideSlipMenuActivity;
import com.mirolin.android.activity.StockActivity;
import com.mirolin.android.view.KLineView;
import com.mirolin.android.view.PlateCompareView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The market tab's four pages and the detail screens they open. */
public class MarketTest extends AppHarness {

	private SideSlipMenuActivity main;
	private NDMarketFragment market;

	/**
	 * Each call opens a new main screen, so calling it again after setPaid picks up the new paid
	 * state.
	 */
	private <T extends Fragment> T page(int position) {
		main = mainScreen("demo", "demo123");
		market = (NDMarketFragment) tab(main, 0);
		market.mViewPager.setCurrentItem(position);
		settle(10);
		return child(market, position);
	}

	/**
	 * The caller's expected type decides the cast; a wrong type fails at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T child(PagerSlidingTabFragment parent, int position) {
		return (T) parent.pageFragment(position);
	}

	@Test
	public void indicesListOpensDetailWithTimeShareAndKLinePeriods() {
		IndicesFragment indices = page(0);
		ListView list = (ListView) indices.getView().findViewById(R.id.listViewStock);
		waitFor(() -> list.getCount() == 6);
		// An index row holds the name, a price with two decimals and a signed percent with two
		// decimals. For an unpaid user it ends with an asterisk in the strategy column.
		assertTrue(row(list, 0), row(list, 0).matches("(?s)上证指数\n\\d+\\.\\d\\d\n-?\\d+\\.\\d\\d%\n\\*\n"));

		tapRow(list, 0);
		IndicesDetailActivity detail = next(main, IndicesDetailActivity.class);
		assertEquals("上证指数 000001", ((TextView) detail.findViewById(R.id.mid_title)).getText().toString());
		waitFor(() -> ((List<?>) field(detail.findViewById(R.id.timeView), "data")).size() == 241);
		KLineView kline = (KLineView) detail.findViewById(R.id.klineView);
		waitFor(() -> bars(kline) == 15);

		detail.findViewById(R.id.btnSel).performClick();
		ListView periods = (ListView) detail.findViewById(R.id.listViewStock);
		// Row 2 loads 200 bars and sets nKStyle to 1.
		tapRow(periods, 2);
		waitFor(() -> bars(kline) == 200);
		assertEquals(1, kline.nKStyle);
		// Row 7 is the monthly period, and the button then reads 月K.
		tapRow(periods, 7);
		waitFor(() -> bars(kline) < 5);
		assertEquals("月K", ((TextView) detail.findViewById(R.id.btnSel)).getText().toString());
	}

	@Test
	public void paidUserSeesTheStrategyColumn() throws Exception {
		backend.setPaid("demo", true);
		IndicesFragment indices = page(0);
		// Signing in as a paid account sets App.vip.
		assertTrue(App.vip);
		ListView list = (ListView) indices.getView().findViewById(R.id.listViewStock);
		waitFor(() -> list.getCount() == 6);
		// 上证指数 turned short on day 9, 沪深300 on the last day (预空 before 14:30)
		assertTrue(row(list, 0).endsWith("\n空\n"));
		assertTrue(row(list, 2).matches("(?s).*\n(预)?空\n"));
		// Row 1 stays long.
		assertTrue(row(list, 1).endsWith("\n多\n"));
	}

	@Test
	public void platesSortByColumnAndOpenTheirDetail() {
		PlateFragment plates = page(1);
		ListView list = (ListView) plates.getView().findViewById(R.id.listViewStock);
		waitFor(() -> list.getCount() == 5);
		PlateCompareView cmp = plates.mCmpView;
		// The compare view's long and short counts add up to the five plates.
		assertEquals(5, cmp.moreValue + cmp.emptyValue);

		TextView title = (TextView) plates.getView().findViewById(R.id.tvFirst);
		// The first tap on the title column puts 房地产 first and 制造 last; the second tap reverses
		// the order.
		title.performClick();
		assertTrue(row(list, 0), row(list, 0).startsWith("房地产\n"));
		assertTrue(row(list, 4), row(list, 4).startsWith("制造\n"));
		title.performClick();
		assertTrue(row(list, 0).startsWith("制造\n"));

		tapRow(list, 0);
		PlateDetailActivity detail = next(main, PlateDetailActivity.class);
		assertEquals("制造 880446", ((TextView) detail.findViewById(R.id.mid_title)).getText().toString());
		KLineView kline = (KLineView) detail.findViewById(R.id.klineView);
		waitFor(() -> bars(kline) == 15);
		// After a refresh and a wait, the plate lists three stocks, and tapping one opens its
		// detail.
		detail.refresh();
		settle(200);
		ListView stocks = (ListView) detail.findViewById(R.id.listviewStock);
		waitFor(() -> stocks.getCount() == 3);
		tapRow(stocks, 0);
		next(detail, StockActivity.class);
	}

	@Test
	public void dayPoolsPageAndHideNamesUnlessPaid() throws Exception {
		DayKBSFragment day = page(2);
		PoolBuyFragment buy = child(day, 0);
		// The page shows 20 rows, while nLoadTotal reports 21. Unpaid, the first two fields of a
		// row show as ****.
		waitFor(() -> buy.mAdapter.getCount() == 20);
		assertEquals(21, buy.nLoadTotal);
		assertTrue(row(buy.mLoadListView, 0).startsWith("****\n****\n"));
		// Reporting the end of the list as reached and the scroll as idle loads the 21st row.
		buy.mLoadListView.onScroll(buy.mLoadListView, 0, 21, 21);
		buy.mLoadListView.onScrollStateChanged(buy.mLoadListView, 0);
		waitFor(() -> buy.mAdapter.getCount() == 21);

		tapRow(buy.mLoadListView, 0);
		settle(10);
		// Unpaid, a tap only shows a dialog and starts no activity.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		backend.setPaid("demo", true);
		day = page(2);
		day.mViewPager.setCurrentItem(1);
		settle(10);
		PoolSellFragment sell = child(day, 1);
		// Paid, the sell pool shows its rows unmasked.
		waitFor(() -> sell.mAdapter.getCount() == 5);
		String first = row(sell.mLoadListView, 0);
		assertTrue(first, !first.contains("****"));
		// Tapping the rate header sorts by the fourth field, a percent, so row 0's rate is at most
		// row 4's.
		sell.tvRate.performClick();
		assertTrue(Float.valueOf(row(sell.mLoadListView, 0).split("\n")[3].replace("%", ""))
				<= Float.valueOf(row(sell.mLoadListView, 4).split("\n")[3].replace("%", "")));
		tapRow(sell.mLoadListView, 0);
		next(main, StockActivity.class);
	}

	@Test
	public void hourPoolsComeFromTheHourServer() {
		HourBSFragment hour = page(3);
		PoolBuyFragment buy = child(hour, 0);
		PoolSellFragment sell = child(hour, 1);
		waitFor(() -> buy.nLoadTotal > 0 && sell.nLoadTotal > 0);
		// The two hour pools hold 26 entries between them. The buy page shows at most 20 until
		// loadingMore fetches the rest.
		assertEquals(26, buy.nLoadTotal + sell.nLoadTotal);
		assertEquals(Math.min(20, buy.nLoadTotal), buy.mAdapter.getCount());
		if (buy.nLoadTotal > 20) {
			buy.loadingMore();
			waitFor(() -> buy.mAdapter.getCount() == buy.nLoadTotal);
		}
	}

	@Test
	public void recreatedMarketRefreshesThePagesItShows() throws Exception {
		ActivityController<SideSlipMenuActivity> controller = Robolectric.buildActivity(SideSlipMenuActivity.class,
				signIn("demo", "demo123", false)).setup();
		controller.recreate();
		market = (NDMarketFragment) tab(controller.get(), 0);
		market.mViewPager.setCurrentItem(1);
		settle(10);
		PlateFragment plates = child(market, 1);
		ListView list = (ListView) plates.getView().findViewById(R.id.listViewStock);
		waitFor(() -> list.getCount() == 5);
		// Feeding a one-plate response straight to responseResult shows that the list follows it.
		// The refresh must then restore the five plates.
		JSONObject plate = new JSONObject().put("GenreID", "1").put("GenreCode", "1").put("GenreName", "-")
				.put("Amount", "0").put("Rise", "0").put("BSType", "0");
		plates.responseResult(new JSONObject().put("time", "0").put("genreItems", new JSONArray().put(plate)), "");
		assertEquals(1, list.getCount());
		market.refresh(); // the page shown is the one refreshed
		waitFor(() -> list.getCount() == 5);
	}
}
