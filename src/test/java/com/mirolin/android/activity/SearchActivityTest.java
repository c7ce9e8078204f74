/*
 * Drives the search screen through its one keyword box. A code prefix, a Chinese name and pinyin
 * initials each narrow the match list. Tapping a stock row opens the stock screen, and tapping an
 * index row opens the index screen. Clearing the box must empty the list. The counts asserted are
 * those the loaded stock data yields for each keyword.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mirolin.android.AppHarness;
import com.mirolin.android.R;

import org.junit.Test;

/** Search a stock by code, name or pinyin initials, and open it. */
public class SearchActivityTest extends AppHarness {

	@Test
	public void codeNameOrInitialsListMatchesThatOpenTheirDetail() {
		SearchActivity search = launch(SearchActivity.class, new Intent());
		EditText keyword = (EditText) search.findViewById(R.id.searchView);
		ListView list = (ListView) search.findViewById(R.id.listViewStock);

		keyword.setText("6000");
		// Five codes in the data start with 6000.
		waitFor(() -> list.getCount() == 5);
		keyword.setText("茅台");
		waitFor(() -> list.getCount() == 1);
		// Each row reads the code, then the name, each followed by a newline.
		assertEquals("600519\n贵州茅台\n", row(list, 0));
		keyword.setText("gzmt");
		// The initials of 贵州茅台 must find the same single stock as its name.
		waitFor(() -> list.getCount() == 1 && row(list, 0).contains("贵州茅台"));
		tapRow(list, 0);
		next(search, StockActivity.class);

		keyword.setText("上证");
		waitFor(() -> list.getCount() == 2);
		tapRow(list, 0);
		IndicesDetailActivity index = next(search, IndicesDetailActivity.class);
		// 上证 matches two rows. The first is an index, so it opens the index screen, which gets the
		// name in the key_stockName extra.
		assertTrue(index.getIntent().getStringExtra("key_stockName").startsWith("上证"));

		keyword.setText("");
		// An empty keyword lists nothing, not every stock.
		waitFor(() -> list.getCount() == 0);
	}
}
