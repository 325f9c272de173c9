/*
 * Drives the settings screen and the profile-editing screens under Robolectric, then checks what
 * the screens show and what the test server and the preferences hold afterwards. Most tests log a
 * user in, open the settings screen and tap through to a sub-screen, asserting on texts, toasts,
 * recorded intents and result codes. Started activities are only recorded, so the test builds the
 * next screen from the recorded intent. The profile hub is kept as a controller so that a pause
 * and resume can make it show edited values again. closeWhileSaving covers saves whose screen is
 * closed before the server answers.
 */
package com.selnetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.selnetro.activity.ActReturnActivity;
import com.selnetro.activity.ActSettingActivity;
import com.selnetro.activity.ActSettingItemActivity;
import com.selnetro.activity.ActUserMessageActivity;
import com.selnetro.activity.ActUserSoundActivity;
import com.selnetro.activity.ChangePassActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserInfoWeActivity;
import com.selnetro.activity.UserinfoBirthdayActivity;
import com.selnetro.activity.UserinfoGenderActivity;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.activity.UserinfoMailActivity;
import com.selnetro.activity.UserinfoNickNameActivity;
import com.selnetro.activity.UserinfoUserNameActivity;

/** Settings and profile editing. */
public class SettingsTest extends AccountCase {

	@Test
	public void logoutClearsProfileAuthidAndCookies() throws Exception {
		login("13800000001");
		// The cookie is set first, so the null read at the end shows that logout removed it rather
		// than that it was never there.
		CookieManager.getInstance().setCookie("http://m.selnetro.com/", "authid=x");
		ActSettingActivity a = open(ActSettingActivity.class, null);
		assertEquals("注销", text(a, R.id.state));
		tap(a, R.id.state);
		assertTrue(a.isFinishing());
		// The "?" default makes these checks pass only if the key is still present and holds "",
		// not if it was removed.
		assertEquals("", prefs().getString("authid", "?"));
		assertEquals("", prefs().getString("nick_name", "?"));
		assertNull(CookieManager.getInstance().getCookie("http://m.selnetro.com/"));
	}

	@Test
	public void loggedOutAuthidReadBackFromFileAsksForLogin() throws Exception {
		// after a restart the stored "" comes back from the file as an equal string, not the same object
		prefs().edit().putString("authid", new String("")).commit();
		ActSettingActivity a = open(ActSettingActivity.class, null);
		assertEquals("登录", text(a, R.id.state));
		tap(a, R.id.userinfo);
		// The tap is only recorded, so the test checks the recorded intent for the login screen
		// instead of a running activity.
		assertEquals(UserinfoLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录再修改用户信息", toast());
	}

	@Test
	public void changePasswordEndsTheSession() throws Exception {
		// The returned session id is kept so the test can later prove that the server deleted that
		// session.
		String old = login("13800000001");
		ActSettingActivity s = open(ActSettingActivity.class, null);
		tap(s, R.id.changePass);
		ChangePassActivity a = next(s, ChangePassActivity.class);
		type(a, R.id.oldpass, "123456");
		type(a, R.id.newpass1, "654321");
		type(a, R.id.newpass2, "654321");
		tap(a, R.id.submit);
		waitFor(a::isFinishing);
		assertEquals(UserinfoLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A finished change leaves three traces: the new password on the server, no session row
		// for the old authid, and avatar_url emptied locally.
		assertEquals("654321", server.user("13800000001").getString("password"));
		assertEquals(0, server.count("sessions", "authid", old));
		assertEquals("", prefs().getString("avatar_url", "?"));
	}

	@Test
	public void feedbackSwitchesAndAbout() throws Exception {
		ActSettingActivity s = open(ActSettingActivity.class, null);
		tap(s, R.id.yijian);
		ActReturnActivity r = next(s, ActReturnActivity.class);
		type(r, R.id.content, "很好用");
		// Three typed characters leave 197, which implies a limit of 200 (200 − 3 = 197).
		assertEquals("剩余197字", text(r, R.id.xianzhi));
		byText(r.getWindow().getDecorView(), "发送").performClick();
		assertEquals("发送成功", toast());

		// The sound screen is opened twice: the first instance flips the switch, and the second
		// must read the stored "0" back and draw the unchecked toggle.
		tap(s, R.id.sound);
		tap(next(s, ActUserSoundActivity.class), R.id.chosee);
		tap(s, R.id.sound);
		ActUserSoundActivity again = next(s, ActUserSoundActivity.class);
		assertEquals("0", prefs().getString("sound", ""));
		assertEquals(R.drawable.toggle_btn_unchecked,
				shadowOf(((ImageView) again.findViewById(R.id.chosee)).getDrawable()).getCreatedFromResId());
		tap(s, R.id.message);
		tap(next(s, ActUserMessageActivity.class), R.id.chosee);
		assertEquals("0", prefs().getString("message", ""));

		tap(s, R.id.we_Lin);
		next(s, UserInfoWeActivity.class);
	}

	@Test
	public void profileEditsReachServerAndHub() throws Exception {
		login("13800000001");
		ActSettingActivity s = open(ActSettingActivity.class, null);
		tap(s, R.id.userinfo);
		// The hub is built from the recorded intent through a controller, kept in hc so it can be
		// paused and resumed later.
		ActivityController<ActSettingItemActivity> hc = Robolectric.buildActivity(ActSettingItemActivity.class,
				shadowOf(s).getNextStartedActivity()).setup();
		ActSettingItemActivity hub = hc.get();
		assertEquals("小明", text(hub, R.id.nickname));
		assertEquals("男", text(hub, R.id.sex));

		tap(hub, R.id.nickname_lin);
		UserinfoNickNameActivity nick = next(hub, UserinfoNickNameActivity.class);
		assertEquals("小明", text(nick, R.id.nickname));
		type(nick, R.id.nickname, "明明");
		tap(nick, R.id.save);
		waitFor(nick::isFinishing);
		// Pausing and resuming the hub makes it show the saved nickname, which the next assertion
		// checks.
		hc.pause().resume();
		assertEquals("明明", text(hub, R.id.nickname));
		assertEquals("明明", server.user("13800000001").getString("nick_name"));

		tap(hub, R.id.birthday_lin);
		// The birthday editor is started for a result, and with no stored birthday its "data"
		// extra is the literal string "null".
		Intent bi = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals("null", bi.getStringExtra("data"));
		UserinfoBirthdayActivity bir = open(UserinfoBirthdayActivity.class, bi);
		((DatePicker) bir.findViewById(R.id.birthday)).updateDate(2000, 0, 15);
		tap(bir, R.id.save);
		waitFor(bir::isFinishing);
		assertEquals(4, shadowOf(bir).getResultCode());
		// Robolectric does not return results by itself, so the editor's result code 4 and intent
		// are handed back to the hub here.
		shadowOf(hub).receiveResult(bi, 4, shadowOf(bir).getResultIntent());
		// The hub shows the date without zero padding ("2000-1-15"), while the server stores
		// "2000-01-15".
		assertEquals("2000-1-15", text(hub, R.id.birthdayText));
		assertEquals("2000-01-15", server.user("13800000001").getString("birthday"));
	}

	@Test
	public void savesStoredWhenTheScreenClosesBeforeTheReply() throws Exception {
		login("13800000001");
		closeWhileSaving(UserinfoMailActivity.class, "", R.id.mail, "ming@school.example");
		assertEquals("ming@school.example", prefs().getString("user_email", ""));
		closeWhileSaving(UserinfoNickNameActivity.class, "小明", R.id.nickname, "明明");
		assertEquals("明明", prefs().getString("nick_name", ""));
		closeWhileSaving(UserinfoUserNameActivity.class, "王明", R.id.username, "王小明");
		assertEquals("王小明", prefs().getString("user_name", ""));
		// A field of 0 skips typing: birthday and gender save the value passed in "data", and the
		// birthday "2000-01-15" is stored back as "2000-1-15".
		closeWhileSaving(UserinfoBirthdayActivity.class, "2000-01-15", 0, null);
		assertEquals("2000-1-15", prefs().getString("birthday", ""));
		closeWhileSaving(UserinfoGenderActivity.class, "女", 0, null);
		assertEquals("女", prefs().getString("sex", ""));

		// Change password takes no "data" extra and saves through its submit button, so it is
		// driven directly rather than through closeWhileSaving.
		ActivityController<ChangePassActivity> c = Robolectric.buildActivity(ChangePassActivity.class).setup();
		type(c.get(), R.id.oldpass, "123456");
		type(c.get(), R.id.newpass1, "654321");
		type(c.get(), R.id.newpass2, "654321");
		tapThenClose(c, R.id.submit);
		assertEquals("654321", server.user("13800000001").getString("password"));
	}

	private void closeWhileSaving(Class<? extends Activity> c, String data, int field, String value) throws Exception {
		// The "data" extra carries the current value, as the hub would pass it. An optional value
		// is typed into field, and then save is tapped and the screen is closed.
		ActivityController<? extends Activity> a = Robolectric.buildActivity(c, new Intent().putExtra("data", data)).setup();
		if (field != 0) type(a.get(), field, value);
		tapThenClose(a, R.id.save);
	}
}
