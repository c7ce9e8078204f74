package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.fragment.IstockFragment;
import com.mirolin.android.fragment.NDMarketFragment;
import com.mirolin.android.view.SideSlipMenu;

import org.junit.Test;

/** The main screen with its side menu and two tabs. */
public class SideSlipMenuActivityTest extends AppHarness {

	@Test
	public void tabsAndMenuOpenFromEitherTab() {
		SideSlipMenuActivity main = launch(SideSlipMenuActivity.class, signIn("demo", "demo123", false));
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps the tab indicators as its own children
		assertNotNull(((ImageView) tabHost.getChildAt(1).findViewById(R.id.ivItem)).getDrawable());
		assertNotNull(((ImageView) tabHost.getChildAt(2).findViewById(R.id.ivItem)).getDrawable());
		assertEquals("行情\n我的股票\n", texts(tabHost.getChildAt(1)) + texts(tabHost.getChildAt(2)));
		assertTrue(tab(main, 0) instanceof NDMarketFragment);
		// Nine setting rows; SettingFragmentTest taps them by index up to 8.
		assertEquals(9, ((ListView) main.findViewById(R.id.lvSetting)).getCount());

		SideSlipMenu menu = (SideSlipMenu) main.findViewById(R.id.scroll);
		// The menu starts closed, scrolled past its own width, once the first layout has run.
		settle(50);
		assertTrue(menu.getScrollX() > 0);
		// A scrollX of 0 means the menu is fully shown.
		main.findViewById(R.id.ibSet).performClick();
		settle(500);
		menu.computeScroll(); // the frame that ends the smooth scroll
		assertEquals(0, menu.getScrollX());

		// The close request comes by broadcast, its action taken from a string resource that the
		// sender and the receiver must share.
		main.sendBroadcast(new Intent(main.getString(R.string.SideSlipBroadcast)).putExtra("isOpen", false));
		settle(500);
		menu.computeScroll(); // the frame that ends the smooth scroll
		assertTrue(menu.getScrollX() > 0);
		// The second tab's button must open the same menu, not only the first tab's.
		tabHost.setCurrentTab(1);
		settle(50);
		assertTrue(tab(main, 1) instanceof IstockFragment);
		main.findViewById(R.id.ibSet).performClick();
		settle(500);
		menu.computeScroll(); // the frame that ends the smooth scroll
		assertEquals(0, menu.getScrollX());
	}
}
