/*
 * Main screen: a SideSlipMenu holding the settings fragment in its left pane and the main fragment
 * in its right pane. A broadcast opens or closes the menu, with its isOpen extra choosing which.
 * The receiver is registered only between onResume and onPause.
 */
package com.mirolin.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mirolin.android.R;
import com.mirolin.android.fragment.MainFragment;
import com.mirolin.android.fragment.SettingFragment;
import com.mirolin.android.view.SideSlipMenu;

/**
 * 主界面：左侧为设置菜单，右侧为行情与自选股
 */
public class SideSlipMenuActivity extends BaseFragmentActivity {

	private SideSlipMenu mMenu;
	private SideSlipReceiver mReceiver;
	private IntentFilter mFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_slip_menu);
		mMenu = (SideSlipMenu) findViewById(R.id.scroll);

		// Fragments are added only on first creation. After recreation the fragment manager
		// restores them itself, and adding them again would stack duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flSet, new SettingFragment())
					.add(R.id.flMain, new MainFragment())
					.commit();
		}

		mReceiver = new SideSlipReceiver();
		mFilter = new IntentFilter(getString(R.string.SideSlipBroadcast));
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	private class SideSlipReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without isOpen counts as false and closes the menu.
			if (intent.getBooleanExtra("isOpen", false)) {
				mMenu.openMenu();
			} else {
				mMenu.closeMenu();
			}
		}
	}
}
