/*
 * Walks the password reset end to end against the backend stub. Four send attempts each expect
 * their own toast, and only the last sends an SMS. A made-up code is then rejected and the code
 * issued by the backend is accepted, after which the screen sets RESULT_OK. Its result intent is
 * handed to a fresh LoginActivity, which must prefill the username and new password and then sign
 * in to the main screen.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mirolin.android.AppHarness;
import com.mirolin.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password by SMS code; the sign-in screen takes the result. */
public class GetPasswordActivityTest extends AppHarness {

	@Test
	public void codeThenNewPasswordFillsTheSignInScreen() {
		GetPasswordActivity activity = launch(GetPasswordActivity.class, new Intent());
		TextView username = (TextView) activity.findViewById(R.id.etUsername);
		TextView cell = (TextView) activity.findViewById(R.id.etCell);
		// Each row is username, phone and expected toast. They fail on phone format, unknown user
		// and a phone that does not match the account, and the last one succeeds.
		String[][] step1 = { { "demo", "123", "错误的手机号码格式" }, { "nobody", "13800000001", "没有这个用户账号" },
				{ "demo", "13900000009", "此用户注册的手机号不正确" }, { "demo", "13800000001", "验证短信已发送，请耐心稍后。" } };
		for (String[] c : step1) {
			username.setText(c[0]);
			cell.setText(c[1]);
			activity.findViewById(R.id.bSend).performClick();
			// Answers arrive asynchronously, so the loop waits until the latest toast matches
			// rather than asserting at once.
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		TextView code = (TextView) activity.findViewById(R.id.etCode);
		((TextView) activity.findViewById(R.id.etNewpass)).setText("reset99");
		// "x" cannot match any issued code, so the save must fail first.
		code.setText("x");
		activity.findViewById(R.id.bSave).performClick();
		waitFor(() -> "验证码验证不通过".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the code the backend issued to this number, so the second save succeeds.
		code.setText(backend.smsCode("13800000001"));
		activity.findViewById(R.id.bSave).performClick();
		waitFor(() -> "修改密码成功，请登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		LoginActivity login = launch(LoginActivity.class, new Intent());
		// Called directly with the reset screen's result, as the system would when that screen
		// returns.
		login.onActivityResult(0, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("demo", ((TextView) login.findViewById(R.id.etUsername)).getText().toString());
		assertEquals("reset99", ((TextView) login.findViewById(R.id.etPassword)).getText().toString());
		login.findViewById(R.id.bsLogin).performClick();
		next(login, SideSlipMenuActivity.class);
	}
}
