/*
 * Follows start-up: WelcomeActivity asks the server for its version, then either starts
 * MainActivity and finishes, or shows an update dialog. That dialog's buttons lead to MainActivity
 * or to a downloaded package. next waits for the welcome screen's first started intent and takes
 * it off the queue. updateDialog keeps no reference to the activity it builds, so the update tests
 * reach the running welcome screen through the static WelcomeActivity.wel.
 */
package com.selnetro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selnetro.ServerCase;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** WelcomeActivity -> version check -> MainActivity. */
public class StartTest extends ServerCase {

	private Intent next(WelcomeActivity w) throws Exception {
		// peek leaves the intent queued so that the following get can take it.
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		return shadowOf(w).getNextStartedActivity();
	}

	@Test
	public void noNewerVersionOpensHomeAndCloses() throws Exception {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent i = next(w);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// Without a launch link, the flag extra is an empty string, not null.
		assertEquals("", i.getStringExtra("flag"));
		assertTrue(w.isFinishing());
	}

	private AlertDialog updateDialog() throws Exception {
		// Raising the server's version to 1.2 makes the welcome screen offer an update, and
		// update_comment becomes the dialog's message.
		server.db.getJSONObject("version").put("main_version", "1").put("sub_version", "2").put("update_comment", "新增签到");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增签到", shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void newerVersionLaterGoesHome() throws Exception {
		AlertDialog d = updateDialog();
		// The negative button skips the update and goes on to MainActivity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent i = next(WelcomeActivity.wel);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(WelcomeActivity.wel.isFinishing());
	}

	@Test
	public void newerVersionUpdateDownloadsAndInstalls() throws Exception {
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent i = next(WelcomeActivity.wel);
		// The install intent carries the package mime type and a file uri. The file's text shows
		// which version the server sent.
		assertEquals("application/vnd.android.package-archive", i.getType());
		String apk = new String(Files.readAllBytes(new File(i.getData().getPath()).toPath()), "UTF-8");
		assertTrue(apk.startsWith("placeholder apk 1.2"));
	}

	@Test
	public void eventLinkOpensEventsTab() throws Exception {
		// The link's flag parameter reaches MainActivity as the flag extra, and the value "event"
		// selects pager page 1.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("campus_app://open?flag=event"));
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		Intent i = next(w);
		assertEquals("event", i.getStringExtra("flag"));
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		assertEquals(1, MainActivity.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, m.findViewById(R.id.yuan2).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.yuan1).getVisibility());
	}
}
