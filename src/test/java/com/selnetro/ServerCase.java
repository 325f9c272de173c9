package com.selnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetro.activity.MainActivity;
import com.selnetro.server.ApiServer;

/** Base of the screen tests: a fresh replacement server per test, with HttpUtils pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	protected ApiServer server;

	@Before
	public void startServer() {
		// the tab state is static: each test starts as a fresh process does, on the home tab
		MainActivity.currentPage = 0;
		MainActivity.highlightedTab = 1;
		server = ApiServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (its clock 100 ms a step, for delayed posts) until cond holds, while worker threads
	 * talk to the server; fails after 10 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advancing the looper clock fires delayed posts such as countdowns without real
			// waiting, and the real sleep below gives worker threads time to reach the server.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) return;
			// The condition is checked before the deadline, so one met on the last step still
			// passes; fail throws and ends the loop.
			if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a second, so that late replies are handled. */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 1000;
		// Measured in real time, so it spans about ten looper steps of 100 ms each.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Runs start while the server holds every reply, gives the worker threads 300 ms to send their requests, runs leave
	 * (closing the screen) and then lets the replies arrive; fails on an exception of a worker thread too, which on a
	 * device would end the app.
	 */
	protected void late(Runnable start, Runnable leave) throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Worker threads have no handler of their own, so their exceptions land here instead of
		// being lost; the old handler is put back in finally so later tests are not affected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// While this monitor is held the server holds its replies, so leave runs before any
			// reply arrives.
			synchronized (server.db) {
				start.run();
				Thread.sleep(300);
				leave.run();
			}
			settle();
			// Comparing the list's text makes a failure print the exceptions themselves.
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The drawable resource that the ImageView id shows. */
	public static int drawable(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static int drawable(Activity a, int id) {
		return drawable(a.getWindow().getDecorView(), id);
	}

	/** A view by its label, for buttons bound only through android:onClick. */
	public static View byText(View v, String label) {
		// Depth first, first match in child order; the label must match exactly, and null means no
		// view has it.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Stores a seeded user's authid and profile in the "Userinfo" preferences, as UserinfoLoginActivity does. */
	protected String login(String mobile) throws Exception {
		JSONObject u = server.user(mobile);
		String authid = server.login(mobile);
		// commit writes synchronously, so a screen opened next already sees the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("Userinfo", Context.MODE_PRIVATE).edit()
				.putString("authid", authid).putString("user", mobile)
				.putString("user_id", u.getString("user_id")).putString("nick_name", u.getString("nick_name"))
				.putString("avatar_url", u.getString("avatar_url")).putString("sex", u.getString("sex"))
				.commit();
		return authid;
	}
}
