package com.mirolin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.mirolin.android.App;
import com.mirolin.android.R;
import com.mirolin.android.SQLiter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() {
		App.path = Environment.getExternalStorageDirectory().getPath() + "/Naturedao";
		new java.io.File(App.path).mkdirs();
		SQLiter db = new SQLiter(RuntimeEnvironment.getApplication());
		db.del_config("username");
		db.del_config("password");
	}

	@Test
	public void withoutSavedSignInOpensLoginAfterDelay() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loginAsksForAccountThenPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button submit = (Button) activity.findViewById(R.id.bsLogin);
		submit.performClick();
		assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
		((TextView) activity.findViewById(R.id.etUsername)).setText("demo");
		submit.performClick();
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
	}
}
