/*
 * Robolectric tests of the account flows: register with an SMS code, login with its remembered
 * fields, the local input checks of register, login and reset, password reset, and logout. Each
 * test drives the real activities and fragments through UserCase helpers by setting fields and
 * clicking, then waits for toasts or state changes. Server-side results are checked directly
 * through post calls.
 */
package com.lorsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalin.acticity.AppApplication;
import com.lorsalin.acticity.CenterFragment;
import com.lorsalin.acticity.LinesActivity;
import com.lorsalin.acticity.LoginActivity;
import com.lorsalin.acticity.MainActivity;
import com.lorsalin.acticity.MyActivity;
import com.lorsalin.acticity.RegisterActivity;
import com.lorsalin.acticity.RepwdActivity;
import com.lorsalin.acticity.SystemFragment;
import com.lorsalin.entity.UserEntity;
import com.telmelio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends UserCase {

	/**
	 * Opens the preferences where the login screen keeps the remembered phone and password, so
	 * tests can check what was kept.
	 */
	static SharedPreferences prefs() {
		return AppApplication.getContext().getSharedPreferences("base64", 0);
	}

	/** The SMS code is typed (the reply fills nothing in), the picked user type registers, and the user's lines show its label. */
	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity reg = build(RegisterActivity.class);
		set(reg, R.id.telphonetx, "13800000014");
		reg.findViewById(R.id.sendsms).performClick();
		waitForToast("验证码已发送！");
		// The code field stays empty after sending, so the test takes the code the server recorded
		// and types it in.
		assertEquals("", text(reg, R.id.yzmet));
		// The button already shows its first text again, so the countdown was cancelled when the
		// reply came.
		assertEquals("获取验证码", text(reg, R.id.sendsms));
		set(reg, R.id.yzmet, server.sentCode("13800000014"));
		reg.findViewById(R.id.usertype).performClick();
		// Picks the third entry of the user type list, which the form then shows as 货主.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("货主", text(reg, R.id.usertype));
		set(reg, R.id.pass1, "secret2");
		set(reg, R.id.pass2, "secret2");
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
		reg.findViewById(R.id.regbtn).performClick();
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		// Logs in directly against the server to get a token, then adds a line of type 4 as the
		// new user.
		String token = post("users/login", "username", "13800000014", "password", "secret2").getJSONObject("data")
				.getString("access_token");
		post("lines/add", "access_token", token, "startfrom", "110101", "destination", "310101", "phone", "13900000000",
				"contact", "张三", "line_type", "4", "company", "顺风", "address", "北京", "is_back", "0");
		Intent i = new Intent(reg, LinesActivity.class).putExtra("flag", "4").putExtra("startfrom", "110101")
				.putExtra("destination", "310101");
		// Opens the line list for type 4 on the route 110101 to 310101, which is the line just
		// added.
		ListView lv = Robolectric.buildActivity(LinesActivity.class, i).setup().get().findViewById(R.id.zxlist);
		// Waits until the adapter holds three rows; the added line's row at position 1 is checked
		// next.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("货主", text(lv.getAdapter().getView(1, null, lv), R.id.cartype));
	}

	/** A wrong password shows the server's msg; the right one saves the user, remembers the phone and goes home. */
	@Test
	public void loginSavesUserAndRemembers() throws Exception {
		register("13800000015", "secret1");
		LoginActivity login = build(LoginActivity.class);
		set(login, R.id.telphone, "13800000015");
		set(login, R.id.password, "wrong1");
		login.findViewById(R.id.loginbtn).performClick();
		waitForToast("手机号或密码错误");
		// A failed login leaves no saved user.
		assertNull(MyActivity.getObject());
		set(login, R.id.password, "secret1");
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(login::isFinishing);
		assertEquals("13800000015", ((UserEntity) MyActivity.getObject()).getUsername());
		// Home is started with CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(login, MainActivity.class).getFlags());
		LoginActivity again = build(LoginActivity.class);
		// A new login screen is prefilled from the remembered phone and password.
		assertEquals("13800000015", text(again, R.id.telphone));
		assertEquals("secret1", text(again, R.id.password));
		// Clicking checkbtn turns remembering off, so the next login drops the saved password and
		// keeps only the phone.
		again.findViewById(R.id.checkbtn).performClick();
		again.findViewById(R.id.loginbtn).performClick();
		waitFor(again::isFinishing);
		assertFalse(prefs().contains("password"));
		assertEquals("13800000015", prefs().getString("telphone", ""));
	}

	/** Rule: login refuses a bad phone, then a missing password. */
	@Test
	public void loginChecks() {
		LoginActivity login = build(LoginActivity.class);
		set(login, R.id.telphone, "1380000001");
		login.findViewById(R.id.loginbtn).performClick();
		assertEquals("手机号码不正确！", toast());
		set(login, R.id.telphone, "13800000016");
		login.findViewById(R.id.loginbtn).performClick();
		assertEquals("请输入密码！", toast());
	}

	/** Rule: register checks phone, code, 4-16 chars, equal passwords, the terms, in that order; then the server's refusal. */
	@Test
	public void registerChecks() throws Exception {
		RegisterActivity reg = build(RegisterActivity.class);
		// The code button checks the phone as well, and refuses an empty one.
		reg.findViewById(R.id.sendsms).performClick();
		assertEquals("手机号码不正确！", toast());
		// Each row holds phone, code, password, confirmation and the expected toast. Each row
		// fixes the previous failure, so the next rule in order is reached.
		String[][] steps = { { "138", "", "", "", "手机号码不正确！" }, { "13800000017", "", "", "", "请获取验证码！" },
				{ "13800000017", "123456", "123", "123", "密码长度限制4-16个字符！" },
				{ "13800000017", "123456", "1234", "12345", "兩次密码不一样！" },
				{ "13800000017", "123456", "1234", "1234", "请阅读并同意服务条款！" } };
		for (String[] s : steps) {
			set(reg, R.id.telphonetx, s[0]);
			set(reg, R.id.yzmet, s[1]);
			set(reg, R.id.pass1, s[2]);
			set(reg, R.id.pass2, s[3]);
			reg.findViewById(R.id.regbtn).performClick();
			assertEquals(s[4], toast());
		}
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
		reg.findViewById(R.id.regbtn).performClick();
		waitForToast("验证码错误");
		// A refused registration keeps the screen open.
		assertFalse(reg.isFinishing());
	}

	/** From the settings row, the typed SMS code and a new password reset it; the new one logs in. */
	@Test
	public void resetPassword() throws Exception {
		login("13800000018");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		SystemFragment sys = tab(mc.get(), R.id.setting_layout, SystemFragment.class);
		// Row 1 of the settings list opens the reset screen for a logged-in user, prefilled with
		// the user's phone.
		row(sys, R.id.sys_listView, 1);
		RepwdActivity re = next(mc.get(), RepwdActivity.class);
		assertEquals("13800000018", text(re, R.id.teltx));
		re.findViewById(R.id.yazcode).performClick();
		waitForToast("验证码已发送！");
		assertEquals("", text(re, R.id.codetx));
		set(re, R.id.codetx, server.sentCode("13800000018"));
		set(re, R.id.npwd1, "newpass");
		set(re, R.id.npwd2, "newpass");
		re.findViewById(R.id.surebtn).performClick();
		waitForToast("密码重置成功");
		// A successful reset clears the saved user and opens login.
		assertNull(MyActivity.getObject());
		started(re, LoginActivity.class);
		// A code of "1" from users/login with the new password shows that the reset reached the
		// server.
		assertEquals("1", post("users/login", "username", "13800000018", "password", "newpass").getString("code"));
		// After pause and resume, the same row sends the now logged-out user to login instead.
		mc.pause().resume();
		row(sys, R.id.sys_listView, 1);
		started(mc.get(), LoginActivity.class);
	}

	/** Rule: reset asks for the code, a good phone, 4-16 char passwords; differing ones get the server's refusal. */
	@Test
	public void resetChecks() throws Exception {
		login("13800000019");
		RepwdActivity re = build(RepwdActivity.class);
		// With an empty code field, the code is the first thing checked.
		re.findViewById(R.id.surebtn).performClick();
		assertEquals("请先获取验证码！", toast());
		// Rows hold phone, password, confirmation and toast; the 17-character confirmation is one
		// past the 16 limit.
		String[][] steps = { { "138", "", "", "手机号码不正确！" }, { "13800000019", "123", "", "请设置4-16位字符密码！" },
				{ "13800000019", "1234", "12345678901234567", "请设置4-16位字符 确认密码！" } };
		set(re, R.id.codetx, "123456");
		for (String[] s : steps) {
			set(re, R.id.teltx, s[0]);
			set(re, R.id.npwd1, s[1]);
			set(re, R.id.npwd2, s[2]);
			re.findViewById(R.id.surebtn).performClick();
			assertEquals(s[3], toast());
		}
		set(re, R.id.npwd2, "12345");
		// Both passwords are now valid but differ; no local check catches this, so the toast comes
		// from the server.
		re.findViewById(R.id.surebtn).performClick();
		waitForToast("两次密码不一致");
	}

	/**
	 * Logout and the saved user: a logout that fails after an update check keeps the user; one that works ends the
	 * token, clears the prefs, resets the center tab; rows then ask to log in; the center's receiver goes with its view.
	 */
	@Test
	public void logoutResetsCenter() throws Exception {
		UserEntity u = login("13800000021");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		CenterFragment center = tab(main, R.id.news_layout, CenterFragment.class);
		TextView tel = center.getView().findViewById(R.id.telphone);
		assertEquals("手机号：13800000021", tel.getText().toString());
		SystemFragment sys = tab(main, R.id.setting_layout, SystemFragment.class);
		TextView out = sys.getView().findViewById(R.id.sysbtn);
		assertEquals("注销登录", out.getText().toString());
		// Row 3 starts the update check, and the test waits for the new-version dialog before
		// logging out.
		row(sys, R.id.sys_listView, 3);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "检测到新版本"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		String base = System.getProperty("telmelio.server");
		// Appending x/ to the server root makes the logout request fail; finally restores it so
		// the later requests work.
		System.setProperty("telmelio.server", base + "x/");
		try {
			out.performClick();
			waitForToast("注销登录失败！");
		} finally {
			System.setProperty("telmelio.server", base);
		}
		assertEquals("注销登录", out.getText().toString());
		// The failed logout keeps the saved user and leaves the button text unchanged.
		assertNotNull(MyActivity.getObject());
		out.performClick();
		// The center's phone label clears once the logout lands, which shows the reset reached the
		// center tab.
		waitFor(() -> tel.getText().toString().equals("手机号："));
		assertEquals("注销成功！", toast());
		assertEquals("登录", out.getText().toString());
		assertNull(MyActivity.getObject());
		// The old token is now refused by the server.
		assertEquals("登录已失效，请重新登录！", post("mycenter/lines", "access_token", u.getAccess_token()).getString("msg"));
		row(sys, R.id.sys_listView, 1);
		started(main, LoginActivity.class);
		// With no user, the center's first row, the settings row and the button each open login.
		row(center, R.id.centerlist, 0);
		started(main, LoginActivity.class);
		out.performClick();
		started(main, LoginActivity.class);
		mc.recreate();
		// After recreate exactly one receiver is registered, so the old center's receiver went
		// with its view; destroy removes the last one.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		mc.destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
