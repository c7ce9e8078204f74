/*
 * Checks both modes of the disclaimer. An intent from signing in as a new user is launched twice:
 * once to see Agree start the main screen and finish, once to see Disagree finish without starting
 * anything. A bare intent must give hidden buttons, the disclaimer text still shown, and Back
 * finishing the screen.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mirolin.android.AppHarness;
import com.mirolin.android.R;

import org.junit.Test;

/** The disclaimer after sign-in, and read-only from settings. */
public class CopyrightActivityTest extends AppHarness {

	@Test
	public void agreeOpensMainScreenAndDisagreeLeaves() {
		// signIn returns the intent LoginActivity starts for this unbound account. Agree reaching
		// the main screen shows it carries the exemption key.
		Intent intent = signIn("newuser", "new123", false);
		CopyrightActivity copyright = launch(CopyrightActivity.class, intent);
		copyright.findViewById(R.id.btnAgree).performClick();
		assertEquals(SideSlipMenuActivity.class.getName(), shadowOf(copyright).getNextStartedActivity().getComponent().getClassName());
		assertTrue(copyright.isFinishing());

		// Relaunching with the same intent gives a fresh activity with the same extras, so
		// Disagree is tested in the gated mode too.
		copyright = launch(CopyrightActivity.class, intent);
		copyright.findViewById(R.id.btnDisagree).performClick();
		assertNull(shadowOf(copyright).getNextStartedActivity());
		assertTrue(copyright.isFinishing());
	}

	@Test
	public void fromSettingsItIsReadOnly() {
		// A bare intent has no extras, which selects the read-only branch.
		CopyrightActivity copyright = launch(CopyrightActivity.class, new Intent());
		assertEquals(View.GONE, copyright.findViewById(R.id.btnAgree).getVisibility());
		assertEquals(View.GONE, copyright.findViewById(R.id.btnDisagree).getVisibility());
		assertTrue(texts(copyright.getWindow().getDecorView()).contains("免责声明"));
		copyright.findViewById(R.id.left_back).performClick();
		assertTrue(copyright.isFinishing());
	}
}
