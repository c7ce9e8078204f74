/*
 * Signs in, then submits the change-password form five times in order, each entry expecting its
 * own toast. The last one succeeds with a password containing '&' and finishes the screen. That
 * new password must then sign in with keep checked, and StartActivity must sign in again on its
 * own and open the main screen.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mirolin.android.AppHarness;
import com.mirolin.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change the password. */
public class PasswordActivityTest extends AppHarness {

	@Test
	public void eachWrongEntryHasItsToastAndTheNewPasswordSignsIn() {
		signIn("demo", "demo123", false);
		PasswordActivity activity = launch(PasswordActivity.class, new Intent());
		// Rows are current, new and repeated password plus the expected toast. The wrong-current
		// case must come before the successful change, because after it demo123 is no longer the
		// current password.
		String[][] cases = { { "", "", "", "请输入当前密码" }, { "demo123", "", "", "请输入新的密码" },
				{ "demo123", "demo456", "demo457", "两次密码不一到致" }, { "wrong", "demo456", "demo456", "当前密码错误" },
				{ "demo123", "demo&456", "demo&456", "修改密码操作成功" } };
		for (String[] c : cases) {
			((TextView) activity.findViewById(R.id.etPassword)).setText(c[0]);
			((TextView) activity.findViewById(R.id.etNewpassword)).setText(c[1]);
			((TextView) activity.findViewById(R.id.etRepassword)).setText(c[2]);
			activity.findViewById(R.id.btnSubmit).performClick();
			waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(activity.isFinishing());
		// a password with a reserved URL character signs in, and signs in again at the next start
		assertEquals(SideSlipMenuActivity.class.getName(), signIn("demo", "demo&456", true).getComponent().getClassName());
		// keep was true in the sign-in just above, so StartActivity has the new password stored
		// and must reach the main screen with it.
		next(launch(StartActivity.class, new Intent()), SideSlipMenuActivity.class);
	}
}
