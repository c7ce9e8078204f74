/*
 * Tests the settings list on the main screen's side menu. It covers the screen each row opens,
 * sign-out, and the online update that downloads and installs a newer build. openSettings sets
 * main and rows for the rest of each test. dialog waits until the latest dialog is showing, then
 * returns it. The rows are used by fixed position: 1 profile, 2 password, 3 sign-out, 5
 * disclaimer, 6 overview, 7 guide and 8 update.
 */
package com.mirolin.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;
import com.mirolin.android.activity.CopyrightActivity;
import com.mirolin.android.activity.LoginActivity;
import com.mirolin.android.activity.PasswordActivity;
import com.mirolin.android.activity.ProfileActivity;
import com.mirolin.android.activity.SideSlipMenuActivity;
import com.mirolin.android.activity.SoftwareOverview;
import com.mirolin.android.activity.UserGuideActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings menu and the screens its rows open. */
public class SettingFragmentTest extends AppHarness {

	private SideSlipMenuActivity main;
	private ListView rows;

	private void openSettings() {
		main = mainScreen("demo", "demo123");
		rows = (ListView) main.findViewById(R.id.lvSetting);
	}

	private AlertDialog dialog() {
		// The latest dialog can be one that was already dismissed, hence the isShowing check.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void rowsOpenTheirScreens() {
		openSettings();
		tapRow(rows, 1);
		next(main, ProfileActivity.class);
		tapRow(rows, 2);
		next(main, PasswordActivity.class);
		tapRow(rows, 5);
		CopyrightActivity copyright = next(main, CopyrightActivity.class);
		// Opened from settings, the disclaimer carries no extras. Opened from the start screen, it
		// gets key_Exemption.
		assertEquals(null, copyright.getIntent().getExtras());

		tapRow(rows, 6);
		SoftwareOverview overview = next(main, SoftwareOverview.class);
		Spanned text = (Spanned) ((TextView) overview.findViewById(R.id.contentTitle)).getText();
		// The overview text holds ten inline images as ImageSpans.
		assertEquals(10, text.getSpans(0, text.length(), ImageSpan.class).length);

		tapRow(rows, 7);
		UserGuideActivity guide = next(main, UserGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.aViewPager);
		assertEquals(9, pager.getAdapter().getCount());
		settle(20); // laid out, as before a user's swipe
		for (int page = 1; page < 9; page++) {
			pager.setCurrentItem(page); // a swipe a page
			// The indicator's currentPage must follow each page change.
			assertEquals(page, field(guide.findViewById(R.id.ivIndicator), "currentPage"));
		}
	}

	@Test
	public void signOutDeletesThePasswordAndOpensLogin() {
		signIn("demo", "demo123", true);
		openSettings();
		tapRow(rows, 3);
		AlertDialog dialog = dialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(main, LoginActivity.class);
		// Sign-out stores an empty password but keeps the user name.
		assertEquals("", new SQLiter(RuntimeEnvironment.getApplication()).get_config("password"));
		assertEquals("demo", new SQLiter(RuntimeEnvironment.getApplication()).get_config("username"));
	}

	@Test
	public void onlineUpdateDownloadsANewerVersionAndInstallsIt() {
		openSettings();
		// With App.version 2, no newer version is reported; with 1, one is.
		App.version = 2;
		tapRow(rows, 8);
		assertEquals("暂无新版本，谢谢您的关注！", shadowOf(dialog()).getTitle().toString());
		// Dismissed so that the next dialog() call finds the new prompt instead of this one.
		dialog().dismiss();

		App.version = 1;
		tapRow(rows, 8);
		AlertDialog ask = dialog();
		assertTrue(shadowOf(ask).getTitle().toString().contains("检测到新的版本"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs until the install intent has been started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + App.path + "/mirolin.apk", install.getData().toString());
		// The file saved under App.path has 64 * 1024 = 65536 bytes.
		assertEquals(64 * 1024, new File(App.path, "mirolin.apk").length());
	}
}
