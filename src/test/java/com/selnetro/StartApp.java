package com.selnetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (not a test; its name keeps it out of the normal test run):
 *   mvn -q -o -Dtest=StartApp test
 * starts the replacement server, launches WelcomeActivity as the launcher does, lets it go on into MainActivity,
 * waits for the home page to load from the server and prints the texts the home screen shows.
 */
public class StartApp extends ServerCase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Only a peek, so the started Intent is still there for the next line to take.
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
		// the home page's fragment.
		View home = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		int[] lists = { R.id.act_grid, android.R.id.list, R.id.regional1 };
		// Waits until all three lists have at least one row, i.e. every home request has been
		// answered.
		waitFor(() -> {
			for (int id : lists) {
				if (((ViewGroup) home.findViewById(id)).getChildCount() == 0) return false;
			}
			return true;
		});
		System.out.println("===== " + m.getString(R.string.app_name) + " home screen (server " + server.url() + ") =====");
		print(home);
		System.out.println("----- tabs -----");
		// The parent of t1 holds all the tab labels.
		print((View) m.findViewById(R.id.t1).getParent());
	}

	/** Prints the shown texts under v, one line per list/grid row. */
	private static void print(View v) {
		// Hidden views and everything under them are skipped.
		if (!v.isShown()) return;
		// A list or grid row goes on one line, e.g. texts "A" and "B" print as "   *  A  B".
		if (v.getParent() instanceof AdapterView) {
			StringBuilder row = new StringBuilder("   *");
			texts(v, row);
			System.out.println(row);
		} else if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) return;
		// Empty texts are left out, so the row has no double separators.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
