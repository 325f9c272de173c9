/*
 * Checks the account screens' refusals and error paths against the per-test server. Each test
 * drives a screen through the AccountCase helpers and waits for the toast the screen shows. It
 * then asserts that neither the stored preferences nor the server's seeded user changed. Some
 * refusals come from input checks made before any request, such as empty fields, unequal passwords
 * or a bad mail. Others come from the server's reply, such as a wrong password, a known or unknown
 * mobile, or a wrong code. breakRoute makes a route reply with a body that is not JSON, and that
 * must end in the generic error toast with the progress dialog closed.
 */
package com.selnetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.selnetro.activity.ActPhoneZCActivity;
import com.selnetro.activity.ChangePassActivity;
import com.selnetro.activity.FindPwdActivity;
import com.selnetro.activity.MyCountActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoBirthdayActivity;
import com.selnetro.activity.UserinfoGenderActivity;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.activity.UserinfoMailActivity;
import com.selnetro.activity.UserinfoNickNameActivity;
import com.selnetro.activity.UserinfoUserNameActivity;

/** The rules the account jobs rest on: refusals and error paths. */
public class AccountRulesTest extends AccountCase {

	@Test
	public void loginRefusesWrongPasswordEmptyFieldAndBadReply() throws Exception {
		UserinfoLoginActivity a = open(UserinfoLoginActivity.class, null);
		type(a, R.id.user, "13800000001");
		type(a, R.id.pass, "wrong1");
		tap(a, R.id.login);
		// The wrong password has to go to the server, so waitFor polls while the reply is handled
		// on a worker thread.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		type(a, R.id.pass, "");
		tap(a, R.id.login);
		waitFor(() -> "请填写完整信息".equals(toast()));
		// An empty field is refused before any request, so no progress dialog may be left showing
		// after it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// From here the login route replies with a body that is not JSON; the asserts after
		// tapFails prove the screen stayed open and no authid was stored.
		server.breakRoute("account/login/login", "oops");
		type(a, R.id.pass, "123456");
		tapFails(a, R.id.login);
		assertFalse(a.isFinishing());
		assertEquals("", prefs().getString("authid", ""));
	}

	@Test
	public void registrationAndResetRefusals() throws Exception {
		ActPhoneZCActivity r = open(ActPhoneZCActivity.class, null);
		type(r, R.id.EDmobile, "13800000001");
		tap(r, R.id.idCode);
		// A mobile that is already a seeded user is refused, and the countdown label must return
		// to its idle text instead of going on counting.
		waitFor(() -> "该手机号已注册".equals(toast()) && text(r, R.id.countdownText).equals("获取"));
		type(r, R.id.EDcode, "123456");
		type(r, R.id.passone, "secret1");
		type(r, R.id.passtwo, "secret2");
		// Both passwords are filled but differ, which gives the mismatch message; once the second
		// one is cleared, the incomplete-form message is shown instead.
		tap(r, R.id.next);
		waitFor(() -> "两次密码输入不一致或密码长度不足6位".equals(toast()));
		type(r, R.id.passtwo, "");
		tap(r, R.id.next);
		waitFor(() -> "请完整填写信息".equals(toast()));

		FindPwdActivity f = open(FindPwdActivity.class, null);
		type(f, R.id.EDmobile, "13900000001");
		tap(f, R.id.idCode);
		// Reset mirrors registration: an unknown mobile is refused, while a seeded one gets a code
		// stored on the server.
		waitFor(() -> "该手机号未注册".equals(toast()) && text(f, R.id.countdownText).equals("获取"));
		type(f, R.id.EDmobile, "13800000002");
		tap(f, R.id.idCode);
		waitFor(() -> server.verifyCode("13800000002") != null);
		// One extra digit makes the code wrong but keeps it non-empty, so only the code check can
		// refuse it, and the seeded password must stay as it was.
		type(f, R.id.EDcode, server.verifyCode("13800000002") + "9");
		type(f, R.id.passone, "newpass");
		type(f, R.id.passtwo, "newpass");
		tap(f, R.id.next);
		waitFor(() -> "验证码错误".equals(toast()));
		assertEquals("abcdef", server.user("13800000002").getString("password"));
	}

	@Test
	public void profileAndPasswordRefusals() throws Exception {
		open(MyCountActivity.class, new Intent().putExtra("isListOrFuns", "0"));
		// No user is stored yet at this point, so opening the follows list only toasts.
		waitFor(() -> "请先登录".equals(toast()));

		login("13800000001");
		UserinfoNickNameActivity n = open(UserinfoNickNameActivity.class, new Intent().putExtra("data", "小明"));
		// These three saves are refused on input: a nickname with a space, a mail with no at sign
		// and an empty name. Each toast is asserted right after the tap without waitFor, and the
		// server keeps the seeded nickname.
		type(n, R.id.nickname, "小 明");
		tap(n, R.id.save);
		assertEquals("昵称不能为空,请您输入后保存！", toast());
		UserinfoMailActivity mail = open(UserinfoMailActivity.class, new Intent().putExtra("data", ""));
		type(mail, R.id.mail, "ming.example.com");
		tap(mail, R.id.save);
		assertEquals("请输入正确邮箱后点击保存", toast());
		UserinfoUserNameActivity u = open(UserinfoUserNameActivity.class, new Intent().putExtra("data", "王明"));
		type(u, R.id.username, "");
		tap(u, R.id.save);
		assertEquals("姓名不能为空,请您输入后保存！", toast());
		assertEquals("小明", server.user("13800000001").getString("nick_name"));

		ChangePassActivity c = open(ChangePassActivity.class, null);
		type(c, R.id.oldpass, "000000");
		type(c, R.id.newpass1, "654321");
		type(c, R.id.newpass2, "654321");
		tap(c, R.id.submit);
		// A wrong old password is refused, and the server keeps the seeded password.
		waitFor(() -> "原密码错误".equals(toast()));
		assertEquals("123456", server.user("13800000001").getString("password"));
	}

	@Test
	public void profileAndPasswordSavesReportBadReply() throws Exception {
		login("13800000001");
		// All five profile screens save through this one edit route, so a single breakRoute covers
		// them; the stored sex must still be the value login wrote, not the one the gender screen
		// was opened with.
		server.breakRoute("account/edit/self", "oops");
		tapFails(open(UserinfoMailActivity.class, new Intent().putExtra("data", "ming@example.com")), R.id.save);
		tapFails(open(UserinfoNickNameActivity.class, new Intent().putExtra("data", "小明")), R.id.save);
		tapFails(open(UserinfoUserNameActivity.class, new Intent().putExtra("data", "王明")), R.id.save);
		tapFails(open(UserinfoBirthdayActivity.class, new Intent().putExtra("data", "1995-03-07")), R.id.save);
		tapFails(open(UserinfoGenderActivity.class, new Intent().putExtra("data", "女")), R.id.save);
		assertEquals("男", prefs().getString("sex", ""));

		// The password route is broken on its own, and a failed submit must leave the screen open.
		server.breakRoute("account/edit/pw", "oops");
		ChangePassActivity c = open(ChangePassActivity.class, null);
		type(c, R.id.oldpass, "123456");
		type(c, R.id.newpass1, "654321");
		type(c, R.id.newpass2, "654321");
		tapFails(c, R.id.submit);
		assertFalse(c.isFinishing());
	}
}
