/*
 * Binds a phone for an unbound user. It checks the three profile rows, taps the phone row and
 * launches the MobileActivity request it produced. Both a send and a save are tried first with the
 * account server unreachable, expecting their buttons to re-enable. Then, after backend.point(),
 * the send cases and a wrong code each get their toast before the issued code succeeds. The
 * success result is finally handed back to the profile, whose phone row must then read bound.
 */
package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.AppHarness;
import com.mirolin.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The profile and binding a phone by SMS code. */
public class ProfileActivityTest extends AppHarness {

	@Test
	public void phoneBindingBySmsCode() {
		signIn("newuser", "new123", false);
		ProfileActivity profile = launch(ProfileActivity.class, new Intent());
		ListView rows = (ListView) profile.findViewById(R.id.lvSetting);
		// texts gives each visible text view of the row on its own line, title first, then value.
		assertEquals("我的账号\nnewuser\n", row(rows, 0));
		assertEquals("使用期限\n未开通\n", row(rows, 1));
		assertEquals("手机绑定\n未绑定\n", row(rows, 2));

		tapRow(rows, 2);
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		MobileActivity mobile = launch(MobileActivity.class, request);
		TextView cell = (TextView) mobile.findViewById(R.id.etCell);
		// Points App.www and App.api at port 1 on the local host, so the next request fails.
		accountServerDown();
		cell.setText("13900000002");
		mobile.findViewById(R.id.bSend).performClick();
		waitFor(() -> mobile.findViewById(R.id.bSend).isEnabled()); // a failed send can be tried again
		backend.point();
		String[][] sends = { { "", "请输入手机号码" }, { "12345", "错误的手机号码格式" },
				{ "13800000001", "这个手机号码已被使用" }, { "13900000002", "验证短信已发送，请耐心稍后。" } };
		for (String[] c : sends) {
			cell.setText(c[0]);
			mobile.findViewById(R.id.bSend).performClick();
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.llStep2).getVisibility());
		TextView code = (TextView) mobile.findViewById(R.id.etCode);
		// Picks a code sure to differ from the issued one: 111111 if the backend issued 000000,
		// otherwise 000000.
		code.setText("000000".equals(backend.smsCode("13900000002")) ? "111111" : "000000");
		mobile.findViewById(R.id.bSave).performClick();
		waitFor(() -> "验证码验证不通过".equals(ShadowToast.getTextOfLatestToast()));
		accountServerDown();
		mobile.findViewById(R.id.bSave).performClick();
		waitFor(() -> mobile.findViewById(R.id.bSave).isEnabled()); // a failed save can be tried again
		backend.point();
		code.setText(backend.smsCode("13900000002"));
		mobile.findViewById(R.id.bSave).performClick();
		waitFor(() -> "手机绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(App.cellsure);
		assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());

		// Delivers RESULT_OK to ProfileActivity.onActivityResult, which redraws the rows from
		// App.cellsure.
		shadowOf(profile).receiveResult(request, Activity.RESULT_OK, shadowOf(mobile).getResultIntent());
		assertEquals("手机绑定\n已绑定\n", row(rows, 2));
	}
}
