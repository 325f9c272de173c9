package com.selnetro.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.selnetro.ServerCase;

/** Small helpers for driving the account screens like a user. */
abstract class AccountCase extends ServerCase {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen that a tap on `from` started, opened with the caller's Intent. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Consumes the started Intent, so the next call sees the screen started after it.
		org.junit.Assert.assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the button and waits for the toast "网络错误" with the progress dialog gone. */
	static void tapFails(Activity a, int id) throws Exception {
		// Without the reset, a 网络错误 toast from an earlier step would end the wait at once.
		ShadowToast.reset();
		tap(a, id);
		waitFor(() -> "网络错误".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the button while the server holds its reply, closes the screen and lets the reply come. */
	void tapThenClose(ActivityController<? extends Activity> c, int id) throws Exception {
		// Destroying the screen is the leave step, run while the reply is still held.
		late(() -> tap(c.get(), id), c::destroy);
	}
}
