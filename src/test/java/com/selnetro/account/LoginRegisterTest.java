/*
 * Walks the login, registration and password-reset flows end to end, checking both the screens and
 * the rows the server stores. Screens are chained the way a user reaches them: next() opens each
 * one with the Intent the previous screen started. The school picker's result is passed back by
 * hand with receiveResult. The last two tests hold the server's db lock to stall replies. One
 * shows that the school list keeps only the newest search. The other shows that replies arriving
 * after a screen closed still finish their work without a worker-thread exception.
 */
package com.selnetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.selnetro.activity.ActOKZCActivity;
import com.selnetro.activity.ActPhoneZCActivity;
import com.selnetro.activity.FindPwdActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.SchoolActivity;
import com.selnetro.activity.UserinfoLoginActivity;

/** Login, registration, password reset. */
public class LoginRegisterTest extends AccountCase {

	@Test
	public void loginStoresAuthidThenProfileAndCloses() throws Exception {
		UserinfoLoginActivity a = open(UserinfoLoginActivity.class, null);
		type(a, R.id.user, "13800000001");
		type(a, R.id.pass, "123456");
		tap(a, R.id.login);
		// The school name comes with the profile, so waiting for it covers the whole login; the
		// server must then hold exactly one session row for the stored authid.
		waitFor(() -> prefs().getString("school_name", "").equals("北京大学"));
		assertTrue(a.isFinishing());
		assertEquals("小明", prefs().getString("nick_name", ""));
		assertEquals("1995-03-07", prefs().getString("birthday", ""));
		assertEquals(1, server.count("sessions", "authid", prefs().getString("authid", "")));
	}

	@Test
	public void registerWithCodeAndSchool() throws Exception {
		UserinfoLoginActivity login = open(UserinfoLoginActivity.class, null);
		tap(login, R.id.zhuce);
		ActPhoneZCActivity a = next(login, ActPhoneZCActivity.class);
		type(a, R.id.EDmobile, "13900000009");
		tap(a, R.id.idCode);
		// The countdown label ends in "s" only while it counts down after a successful code
		// request.
		waitFor(() -> server.verifyCode("13900000009") != null && text(a, R.id.countdownText).endsWith("s"));

		tap(a, R.id.schoolchose);
		// The picker is started for a result, so its Intent comes from the for-result queue; once
		// the picker finishes, its result code and Intent are handed back to the registration
		// screen by hand.
		Intent si = shadowOf(a).getNextStartedActivityForResult().intent;
		SchoolActivity school = open(SchoolActivity.class, si);
		type(school, R.id.school, "qhdx");
		ListView list = (ListView) school.findViewById(R.id.schoollist);
		// Typing a query starts a server search, and the wait is for the single matching row to be
		// laid out.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("清华大学", text(list.getChildAt(0), R.id.schoolname));
		list.getChildAt(0).performClick();
		assertTrue(school.isFinishing());
		ShadowActivity s = shadowOf(school);
		shadowOf(a).receiveResult(si, s.getResultCode(), s.getResultIntent());
		assertEquals("清华大学", text(a, R.id.school));

		// The code is the one the server stored for this mobile, so registration is accepted and
		// the finished screen starts the success screen. That screen's return button is found by
		// its label because it is bound only in the layout.
		type(a, R.id.EDcode, server.verifyCode("13900000009"));
		type(a, R.id.passone, "secret1");
		type(a, R.id.passtwo, "secret1");
		tap(a, R.id.next);
		waitFor(a::isFinishing);
		ActOKZCActivity ok = next(a, ActOKZCActivity.class);
		byText(ok.getWindow().getDecorView(), "返回登录").performClick();
		assertTrue(ok.isFinishing());
		assertEquals("secret1", server.user("13900000009").getString("password"));
		// The new user row carries both the typed password and the picked school's id.
		assertEquals("2", server.user("13900000009").getString("school_id"));
	}

	@Test
	public void resetPasswordFromLogin() throws Exception {
		UserinfoLoginActivity login = open(UserinfoLoginActivity.class, null);
		tap(login, R.id.findpwd);
		FindPwdActivity a = next(login, FindPwdActivity.class);
		type(a, R.id.EDmobile, "13800000002");
		tap(a, R.id.idCode);
		waitFor(() -> server.verifyCode("13800000002") != null);
		type(a, R.id.EDcode, server.verifyCode("13800000002"));
		type(a, R.id.passone, "newpass");
		type(a, R.id.passtwo, "newpass");
		// A correct code and matching passwords close the screen with the success toast and
		// replace the seeded password on the server.
		tap(a, R.id.next);
		waitFor(a::isFinishing);
		assertEquals("密码重置成功", toast());
		assertEquals("newpass", server.user("13800000002").getString("password"));
	}

	@Test
	public void schoolListChangesOnlyWithTheLatestReply() throws Exception {
		SchoolActivity school = open(SchoolActivity.class, null);
		ListView list = (ListView) school.findViewById(R.id.schoollist);
		type(school, R.id.school, "qhdx");
		waitFor(() -> list.getChildCount() == 1);
		// Holding the lock stalls the search replies, so two quick edits leave requests in flight
		// while the list still shows the earlier single row.
		synchronized (server.db) {
			type(school, R.id.school, "bj");
			type(school, R.id.school, "bjsf");
			Thread.sleep(300);
			assertEquals(1, list.getAdapter().getCount());
		}
		waitFor(() -> list.getChildCount() == 1 && "北京师范大学".equals(text(list.getChildAt(0), R.id.schoolname)));
		// settle() gives any older, late reply time to arrive; the final count shows that it did
		// not replace the newest result.
		settle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void repliesAfterTheScreenClosed() throws Exception {
		ActivityController<UserinfoLoginActivity> login = Robolectric.buildActivity(UserinfoLoginActivity.class).setup();
		type(login.get(), R.id.user, "13800000001");
		type(login.get(), R.id.pass, "123456");
		// late() holds the reply, destroys the screen and then lets the reply in; a worker-thread
		// exception fails the test, and the login must still store an authid.
		tapThenClose(login, R.id.login);
		waitFor(() -> !prefs().getString("authid", "").isEmpty());

		ActivityController<ActPhoneZCActivity> reg = Robolectric.buildActivity(ActPhoneZCActivity.class).setup();
		type(reg.get(), R.id.EDmobile, "13800000001");
		tapThenClose(reg, R.id.idCode);
		waitFor(() -> "该手机号已注册".equals(toast()));

		ActivityController<FindPwdActivity> find = Robolectric.buildActivity(FindPwdActivity.class).setup();
		type(find.get(), R.id.EDmobile, "13800000002");
		tap(find.get(), R.id.idCode);
		waitFor(() -> server.verifyCode("13800000002") != null);
		type(find.get(), R.id.EDcode, server.verifyCode("13800000002"));
		type(find.get(), R.id.passone, "newpass");
		type(find.get(), R.id.passtwo, "newpass");
		// The code is fetched normally first, and only the final submit is closed early; the
		// password must still change on the server.
		tapThenClose(find, R.id.next);
		assertEquals("newpass", server.user("13800000002").getString("password"));
	}
}
