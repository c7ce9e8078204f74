/*
 * Tests the my-stocks tab of the main screen. It covers the followed stocks with prices, paging in
 * more rows, opening a row's detail, and sorting by the code column. It also covers deleting on
 * long press and picking up a stock followed from the detail screen. openMyStocks sets main,
 * istock and list, which the tests and the rows helper then read, so it must run first.
 * App.istockUpdated links the detail screen to this list: adding there sets it, and the list's
 * refresh clears it.
 */
package com.mirolin.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.activity.IndicesDetailActivity;
import com.mirolin.android.activity.SideSlipMenuActivity;
import com.mirolin.android.activity.StockActivity;
import com.mirolin.android.adapter.IstockAdapter;
import com.mirolin.android.view.LoadListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** My stocks. */
public class IstockFragmentTest extends AppHarness {

	private SideSlipMenuActivity main;
	private IstockFragment istock;
	private LoadListView list;

	/**
	 * More than one adapter item means at least one stock row besides the load-more footer.
	 */
	private void openMyStocks() {
		openMyStocks("demo", "demo123");
		waitFor(() -> list.getAdapter().getCount() > 1);
	}

	private void openMyStocks(String username, String password) {
		// Tab 1 of the main screen's tab host is my stocks.
		main = mainScreen(username, password);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		settle(10);
		istock = (IstockFragment) tab(main, 1);
		list = (LoadListView) istock.getView().findViewById(R.id.listviewStock);
	}

	/** Adds a stock from its detail screen, and lets the list's 6 s refresh run. */
	private void addFromDetail(String id, String title) {
		StockActivity stock = launch(StockActivity.class, new Intent()
				.putExtra("key_stockId", id).putExtra("key_stockName", title));
		waitFor(() -> stock.findViewById(R.id.ivAdd).getVisibility() == View.VISIBLE);
		stock.findViewById(R.id.ivAdd).performClick();
		// The add sets App.istockUpdated before any refresh can run.
		waitFor(() -> App.istockUpdated);
		// Seven seconds on the main looper is one more than the refresh interval. The flag going
		// back to false shows that the refresh ran.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		waitFor(() -> !App.istockUpdated);
	}

	private String rows() {
		StringBuilder sb = new StringBuilder();
		// Stops before the footer views, so the load-more row adds no text.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			sb.append(row(list, i));
		}
		return sb.toString();
	}

	@Test
	public void listsPricesLoadsMoreAndOpensDetail() {
		openMyStocks();
		// A first page of 20 rows plus the footer.
		assertEquals(20, list.getAdapter().getCount() - 1);
		assertTrue(rows(), rows().startsWith("000001\n上证指数\n"));
		// Reporting all 21 items as visible and the scroll as idle (state 0) asks for the next
		// page. 23 items means two more rows.
		list.onScroll(list, 0, 21, 21);
		list.onScrollStateChanged(list, 0);
		waitFor(() -> list.getAdapter().getCount() == 23);

		// Row 0 is an index, so it opens the index screen; row 1 is a stock.
		tapRow(list, 0);
		next(main, IndicesDetailActivity.class);
		tapRow(list, 1);
		next(main, StockActivity.class);

		TextView code = (TextView) istock.getView().findViewById(R.id.tvFirst);
		// The first tap on the code header puts 000001 first; the second tap reverses the order,
		// so 601988 comes first.
		code.performClick();
		assertTrue(rows().startsWith("000001\n"));
		code.performClick();
		assertTrue(rows().startsWith("601988\n"));
	}

	@Test
	public void longPressDeletesAndAChangeElsewhereRefreshes() throws Exception {
		openMyStocks();
		View row = list.getAdapter().getView(1, null, list);
		String id = ((TextView) row.findViewById(R.id.tvID)).getText().toString();
		String title = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
		// the long press is handled: no row click follows it
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1));
		settle(10);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirm message quotes the row's title.
		assertEquals("是否删除 “" + title + "” ？", Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !rows().contains(title));
		// A reprice after the delete must not bring the row back.
		istock.reprice();
		settle(300);
		assertFalse(rows().contains(title));

		// added back from the stock detail screen: the list follows within 6 s
		addFromDetail(id, title);
		// The adapter's id list holds the stock again.
		assertTrue(((IstockAdapter) field(istock, "mAdapter")).mStockIds.contains(id));
	}

	@Test
	public void anEmptyListShowsTheStocksAddedLater() {
		openMyStocks("newuser", "new123");
		// newuser follows nothing, so only the footer remains and rows() is empty.
		settle(300);
		assertEquals("", rows());
		addFromDetail("17377216", "浦发银行");
		waitFor(() -> rows().startsWith("600000\n浦发银行\n"));
	}
}
