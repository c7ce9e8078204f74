/*
 * Covers sign-in outcomes through the real LoginActivity and the backend stub. A bound account
 * reaches the main screen, fills App's fields and, with keep checked, stores the password; an
 * unbound account reaches the disclaimer instead. Blank fields are refused with a toast before any
 * request. Each server-side refusal has its own toast, and no screen opens. Forgot-password opens
 * a dialog whose positive button dials the hotline, and that dialog is not restored after
 * recreation.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.AppHarness;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in. */
public class LoginActivityTest extends AppHarness {

	@Test
	public void rightSignInFillsAppAndOpensMainScreen() {
		// keep is true here, which is why the password is expected in the config store afterwards.
		Intent next = signIn("demo", "demo123", true);
		assertEquals(SideSlipMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("demo", App.username);
		assertFalse(App.vip);
		assertTrue(App.cellsure);
		// startBackend deletes the stored password before each test, so this value can only come
		// from this sign-in.
		assertEquals("demo123", new SQLiter(RuntimeEnvironment.getApplication()).get_config("password"));

		next = signIn("newuser", "new123", false);
		assertEquals(CopyrightActivity.class.getName(), next.getComponent().getClassName());
		// The second account has no bound phone: it routes to the disclaimer and leaves
		// App.cellsure false, after the first sign-in had set it true.
		assertFalse(App.cellsure);
	}

	@Test
	public void eachWrongSignInHasItsToast() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		TextView username = (TextView) login.findViewById(R.id.etUsername);
		TextView password = (TextView) login.findViewById(R.id.etPassword);
		login.findViewById(R.id.bsLogin).performClick();
		// Asserted without waiting: the empty-field checks toast at once, with no request
		// involved.
		assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
		username.setText("demo");
		login.findViewById(R.id.bsLogin).performClick();
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());

		String[][] cases = { { "nobody", "x", "这个账号还未注册" }, { "demo", "wrong", "错误的用户密码" },
				{ "locked", "locked123", "此账号已被锁定" }, { "pconly", "pc1234", "此账号没有手机登录权限" } };
		for (String[] c : cases) {
			username.setText(c[0]);
			password.setText(c[1]);
			login.findViewById(R.id.bsLogin).performClick();
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the refused sign-ins started another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordDialsTheHotline() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.tvGetpassword).performClick();
		// Lets the main looper run so the dialog is shown before it is read.
		settle(10);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(10);
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getData().toString());

		// shown again after the screen is recreated, its buttons would reach no caller: it is not shown
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		controller.get().findViewById(R.id.tvGetpassword).performClick();
		settle(10);
		// The screen is recreated while the dialog is open; afterwards no fragment tagged "alert"
		// may exist.
		controller.recreate();
		settle(10);
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("alert"));
	}
}
