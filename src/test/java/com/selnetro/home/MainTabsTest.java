/*
 * Checks MainActivity's five-tab bar against its static viewPager. Tab taps and finger swipes move
 * the pager, and after each move exactly one tab must be highlighted. The highlight is read from
 * two parallel id arrays: the selected tab shows its yuan view and hides its img view. Every tap
 * or swipe goes through act, which runs the main looper and the pager's scroller until the page
 * settles, before assertTab reads the result.
 */
package com.selnetro.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.selnetro.ServerCase;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's five tabs. */
public class MainTabsTest extends ServerCase {
	/**
	 * YUAN[i] and IMG[i] belong to tab i+1, so both arrays must follow the pager's page order.
	 */
	private static final int[] YUAN = { R.id.yuan1, R.id.yuan2, R.id.yuan3, R.id.yuan4, R.id.yuan5 };
	private static final int[] IMG = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5 };

	/** The pager shows page p and exactly tab p+1 is highlighted. */
	private void assertTab(MainActivity m, int p) {
		assertEquals(p, MainActivity.viewPager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			// The first argument names the failing view in the assertion message.
			assertEquals("yuan" + (i + 1), i == p ? View.VISIBLE : View.INVISIBLE, m.findViewById(YUAN[i]).getVisibility());
			assertEquals("img" + (i + 1), i == p ? View.INVISIBLE : View.VISIBLE, m.findViewById(IMG[i]).getVisibility());
		}
	}

	/** A finger drag of 60% of the page width: to the next page (dir 1) or the previous one (dir -1). */
	private void swipe(int dir) {
		MainActivity.viewPager.beginFakeDrag();
		for (int i = 0; i < 6; i++) {
			// Each step moves content against the direction of travel by a tenth of the page
			// width. Six steps make 60%, past the halfway point, so the end of the drag settles on
			// the next page. Example: dir 1, width 1000 gives six drags of -100 px.
			MainActivity.viewPager.fakeDragBy(-dir * MainActivity.viewPager.getWidth() / 10f);
		}
		MainActivity.viewPager.endFakeDrag();
	}

	/** A tap or a swipe, then the frames that let the page settle. */
	private void act(Runnable r) {
		r.run();
		// Ten rounds of 100 ms make one second. Nothing draws frames here, so computeScroll is
		// called directly to advance the pager's settling scroll.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			MainActivity.viewPager.computeScroll();
		}
	}

	@Test
	public void tabsByTapAndSwipeStayAfterComingBack() throws Exception {
		login("13800000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		assertTab(m, 0);
		act(() -> m.findViewById(R.id.t3).performClick());
		assertTab(m, 2);
		act(() -> m.findViewById(R.id.t5).performClick());
		assertTab(m, 4);
		// From the last page (4), a backward swipe lands on page 3.
		act(() -> swipe(-1));
		assertTab(m, 3);
		act(() -> swipe(-1));
		assertTab(m, 2);
		act(() -> swipe(1));
		assertTab(m, 3);
		// A full pause, stop, restart and resume cycle keeps the current page.
		c.pause().stop().restart().start().resume();
		assertTab(m, 3);
		act(() -> m.findViewById(R.id.t1).performClick());
		assertTab(m, 0);
		act(() -> m.findViewById(R.id.t4).performClick());
		c.recreate(); // turning the phone builds the screen anew, on the same tab
		// After recreate, c.get() returns the new activity instance, which must start on the tab
		// chosen before.
		assertTab(c.get(), 3);
	}

	@Test
	public void marketTabNeedsLoginAndBackAsksToQuit() throws Exception {
		// No login: the market tap shows a toast, starts the login screen and leaves the pager on
		// page 0.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.t3).performClick();
		assertEquals("请先登录再查看商城", ShadowToast.getTextOfLatestToast());
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(UserinfoLoginActivity.class.getName(), i.getComponent().getClassName());
		assertTab(m, 0);
		// The back key is fed straight to onKeyDown; it shows a quit dialog rather than closing
		// the screen.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否要退出此程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
