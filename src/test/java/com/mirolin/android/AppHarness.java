package com.mirolin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mirolin.android.activity.LoginActivity;
import com.mirolin.android.activity.SideSlipMenuActivity;
import com.mirolin.stub.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's screens against the stand-in back end of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		// Points App.path into external storage and creates the directory before anything writes
		// there.
		App.path = Environment.getExternalStorageDirectory().getPath() + "/Naturedao";
		new File(App.path).mkdirs();
		backend = BackendServer.start();
		backend.reset();
		SQLiter db = new SQLiter(RuntimeEnvironment.getApplication());
		// Saved credentials are removed, so no test inherits a kept sign-in from an earlier one.
		db.del_config("username");
		db.del_config("password");
		// a new request queue: Robolectric drops the old one's undelivered answers between tests
		RequestQueue queue = (RequestQueue) field(VolleySingleton.VolleyInstance, "mRequestQueue");
		// There is nothing to stop if no queue was made yet. Otherwise the stopped queue is also
		// unset, so no request is put on it.
		if (queue != null) {
			queue.stop();
			Field f = VolleySingleton.class.getDeclaredField("mRequestQueue");
			f.setAccessible(true);
			f.set(VolleySingleton.VolleyInstance, null);
		}
		// App fields outlive activities and tests, so the sign-in state is cleared here.
		App.username = "";
		App.vip = false;
		App.istockUpdated = false;
	}

	/** The account server stops answering: its requests fail. */
	protected static void accountServerDown() {
		App.www = App.api = "http://127.0.0.1:1/";
	}

	/** Lets the main looper run until the condition holds: answers arrive on it from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 250 rounds of 20 ms, about 5 seconds of real and looper time, before failing.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			settle(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Sleeps in real time so other threads can post. It then advances the paused main looper by
	 * the same span so posted and delayed work runs.
	 */
	protected static void settle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume, so receivers and timers set in onResume are live.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity that the screen starts, and opens it as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes the started intent. On a mismatch, the failure message names the class that was
		// started instead.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return launch(expected, intent);
	}

	/** Signs in through LoginActivity as a user would; returns the screen it leaves for. */
	protected static Intent signIn(String username, String password, boolean keep) {
		// Does not open the next screen; callers launch the returned intent themselves.
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.etUsername)).setText(username);
		((TextView) login.findViewById(R.id.etPassword)).setText(password);
		((android.widget.CheckBox) login.findViewById(R.id.cbKeep)).setChecked(keep);
		login.findViewById(R.id.bsLogin).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in and opens the main screen. */
	protected static SideSlipMenuActivity mainScreen(String username, String password) {
		return launch(SideSlipMenuActivity.class, signIn(username, password, false));
	}

	/** A tab's fragment of the main screen: the main fragment's own fragment manager holds it. */
	protected static Object tab(SideSlipMenuActivity main, int index) {
		// Tabs are found by the tag "tab" plus the index, for example "tab0".
		return main.getSupportFragmentManager().findFragmentById(R.id.flMain).getChildFragmentManager().findFragmentByTag("tab" + index);
	}

	/** Taps a row of a list as a user would; returns the row. */
	protected static View tapRow(ListView list, int position) {
		// A row built with no recycled view matches the data at call time. performItemClick then
		// runs the list's listener with that row, as a tap would.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** The visible texts of a list's row, as its adapter makes it. */
	protected static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** A private field of the app's code, for what it draws rather than shows as text. */
	protected static Object field(Object target, String name) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** How many bars a K-line view holds. */
	protected static int bars(View kline) {
		return ((List<?>) field(kline, "mKlineArr")).size();
	}

	/** The visible texts under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Views that are not visible are skipped along with their children, so the text matches
		// what is on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
