/*
 * Checks where the start screen sends the user. With no saved sign-in it waits and then opens
 * login. With a saved sign-in it opens the main screen for one account and the disclaimer for
 * another. It falls back to login when the saved sign-in is too old, has lost its password, or the
 * account server is down. The saved sign-in lives in the config store that SQLiter reads and
 * writes, so the tests change its entries directly.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start and automatic sign-in. */
public class StartActivityTest extends AppHarness {

	@Test
	public void withoutSavedSignInOpensLoginAfterDelay() {
		StartActivity activity = launch(StartActivity.class, new Intent());
		// Nothing starts at once; the login screen waits on a delay posted to the main looper.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Advancing the main looper three seconds runs the delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedSignInOpensMainScreenOrDisclaimer() {
		signIn("demo", "demo123", true);
		next(launch(StartActivity.class, new Intent()), SideSlipMenuActivity.class);

		signIn("newuser", "new123", true);
		CopyrightActivity copyright = next(launch(StartActivity.class, new Intent()), CopyrightActivity.class);
		// The disclaimer gets key_Exemption set to 0. The default of -1 tells a missing extra
		// apart from that value.
		assertEquals(0, copyright.getIntent().getIntExtra(copyright.getString(R.string.key_Exemption), -1));
	}

	@Test
	public void staleOrSignedOutSignInOpensLogin() {
		signIn("demo", "demo123", true);
		SQLiter db = new SQLiter(RuntimeEnvironment.getApplication());
		// The last sign-in time is set to 11 * 86400 = 950400 seconds before now, old enough that
		// the saved sign-in is rejected.
		db.set_config("last_login_time", String.valueOf(System.currentTimeMillis() / 1000 - 11 * 86400));
		next(launch(StartActivity.class, new Intent()), LoginActivity.class);

		signIn("demo", "demo123", true);
		// With the password gone, the saved sign-in is not enough to enter.
		db.del_config("password");
		next(launch(StartActivity.class, new Intent()), LoginActivity.class);
	}

	@Test
	public void savedSignInWithTheServerDownOpensLogin() {
		signIn("demo", "demo123", true);
		accountServerDown();
		next(launch(StartActivity.class, new Intent()), LoginActivity.class);
	}
}
