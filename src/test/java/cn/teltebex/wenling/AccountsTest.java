/*
 * Drives the account screens through Robolectric against the backend replacement that AppTestBase
 * starts and resets before each test. Each test builds the launcher, clicks its way to a screen,
 * types with type() and waits with until() for the toast or finishing state that the app's
 * background work produces. Screens are chained with next(), which takes the intent the previous
 * activity last started and sets up that activity, so the click that starts a screen must come
 * before next() is called. Results are checked on screen and also directly in the backend Store or
 * the shared Utility session.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.ui.AuthPageActivity;
import cn.teltebex.wenling.ui.ChangePwdActivity;
import cn.teltebex.wenling.ui.ChangeUserNameActivity;
import cn.teltebex.wenling.ui.LoginActivity;
import cn.teltebex.wenling.ui.RegisterActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** Accounts through the screens (register, log in, Weibo, log out, password, authorisation). */
public class AccountsTest extends AppTestBase {

	/**
	 * Runs after every test so that the Weibo nickname set as a system property in one test does
	 * not carry over to later tests in the same JVM.
	 */
	@After
	public void forgetWeiboName() {
		System.clearProperty("sharesdk.SinaWeibo.nickname");
	}

	/** the launcher with the menu row 设置 chosen */
	static SlidingBaseActivity settings() {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Row 6 of the menu list is the settings row; idling the main looper runs whatever the
		// click posted before the launcher is handed back.
		shadowOf((ListView) home.findViewById(R.id.listview_menu)).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** logged out: the menu avatar asks to log in and opens LoginActivity */
	private LoginActivity loginScreen() {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// With no one logged in, the avatar opens a confirmation dialog, and its OK button starts
		// LoginActivity, which next() then builds from that intent.
		home.findViewById(R.id.head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		return next(home, LoginActivity.class).get();
	}

	@Test
	public void registerLogsInAndTheMenuShowsTheName() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register_text).performClick();
		RegisterActivity register = next(login, RegisterActivity.class).get();
		type(register, R.id.email_edit, USER); // taken
		type(register, R.id.name_edit, "小王");
		type(register, R.id.pwd_edit, "abcdef");
		type(register, R.id.re_pwd_edit, "abcdef");
		// The first submit fails on the name, which is taken; the email is still the seeded USER,
		// so once the name is changed the second submit fails on the email instead.
		register.findViewById(R.id.rigster_btn).performClick();
		// Registration runs off the main thread, so the toast is polled for rather than asserted
		// once.
		until(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.name_edit, "新用户");
		register.findViewById(R.id.rigster_btn).performClick();
		until(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.email_edit, "13900000009");
		register.findViewById(R.id.rigster_btn).performClick();
		until(() -> register.isFinishing());

		assertEquals("注册成功，欢迎你，新用户", ShadowToast.getTextOfLatestToast());
		// The register screen starts the launcher itself, so the menu header shows the new name
		// without a separate login.
		SlidingBaseActivity home = next(register, SlidingBaseActivity.class).get();
		assertEquals("新用户", ((TextView) home.findViewById(R.id.username_text)).getText().toString());
	}

	@Test
	public void loginShowsTheErrorsThenOpensTheMenu() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.email_edit, "xiaowang");
		// A value that is neither an email nor a phone number is rejected before any request,
		// which is why this toast is asserted at once without until().
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的邮箱或手机号", ShadowToast.getTextOfLatestToast());

		type(login, R.id.email_edit, "nobody@example.com");
		type(login, R.id.pwd_edit, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.email_edit, USER);
		type(login, R.id.pwd_edit, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		// The account exists but the password is wrong, giving a different toast from the
		// unknown-user case above.
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.pwd_edit, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		until(() -> login.isFinishing());
		SlidingBaseActivity home = next(login, SlidingBaseActivity.class).get();
		assertEquals("小王", ((TextView) home.findViewById(R.id.username_text)).getText().toString());
	}

	@Test
	public void weiboLoginWithATakenNameAsksForAnother() throws Exception {
		// The Weibo nickname is read from this property; it equals a seeded user name, so the app
		// must ask for another name before finishing the login.
		System.setProperty("sharesdk.SinaWeibo.nickname", "小王");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.sina_login_img).performClick();
		// The Weibo login finishes on another thread. The intent is only peeked, so next() below
		// can still take it, while asked keeps it for returning the result.
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent asked = shadowOf(login).peekNextStartedActivity();
		ChangeUserNameActivity change = next(login, ChangeUserNameActivity.class).get();
		assertEquals("小王", ((EditText) change.findViewById(R.id.name_edit)).getText().toString());

		type(change, R.id.name_edit, "小王的微博");
		change.findViewById(R.id.ok_btn).performClick();
		assertTrue(change.isFinishing());
		// Robolectric does not deliver activity results by itself, so the rename screen's result
		// code and intent are handed back to the login screen by hand.
		shadowOf(login).receiveResult(asked, shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		until(() -> login.isFinishing());
		assertEquals(SlidingBaseActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小王的微博", Utility.mSession.getMe().getUserName());
		// The renamed account is stored with platform "1", the value this flow records for a Weibo
		// login.
		assertEquals("1", Store.find("users", "username", "小王的微博").getString("platform"));
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() {
		// login() fills the token and session through YouLe directly, without going through the
		// login screen.
		login(USER);
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_logout).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.exit_id_ok).performClick();

		// Confirming the exit dialog clears the token, leaves the session user id as the empty
		// string, and makes the launcher finish in favour of LoginActivity.
		assertFalse(Utility.hasToken());
		assertEquals("", Utility.mSession.getUserId());
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		login(USER);
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_my_pwd).performClick();
		ChangePwdActivity change = next(home, ChangePwdActivity.class).get();
		// A wrong old password is rejected by the server, so its toast is awaited. The new and
		// repeated fields keep their values for the second submit.
		type(change, R.id.old_pwd_edit, "000000");
		type(change, R.id.new_pwd_edit, "abcdef");
		type(change, R.id.re_pwd_edit, "abcdef");
		change.findViewById(R.id.submit_btn).performClick();
		until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(change, R.id.old_pwd_edit, PASSWORD);
		change.findViewById(R.id.submit_btn).performClick();
		until(() -> change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The stored password of user_id 1, the account logged in as USER, is read from the Store
		// to show that the change reached the backend.
		assertEquals("abcdef", Store.find("users", "user_id", "1").getString("password"));
	}

	@Test
	public void authorisationManagementBindsAndUnbindsWeibo() throws Exception {
		// No login precedes this test; the authorisation page is reached from settings alone.
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_auth_mange_).performClick();
		AuthPageActivity auth = next(home, AuthPageActivity.class).get();
		TextView tx = (TextView) auth.findViewById(R.id.text_weibo_tx);
		assertEquals("尚未授权", tx.getText().toString());

		// Authorising finishes asynchronously, so the test waits for the row's text to turn into
		// the bound user's name.
		auth.findViewById(R.id.checkbox_weibo_tx).performClick();
		until(() -> "TencentWeibo用户".equals(tx.getText().toString()));

		home.findViewById(R.id.set_auth_mange_).performClick(); // opened again: still bound
		AuthPageActivity again = next(home, AuthPageActivity.class).get();
		assertEquals("TencentWeibo用户", text(again, R.id.text_weibo_tx));
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_weibo_tx)).isChecked());
		// Unchecking unbinds at once with no wait. The text becomes 未授权, unlike 尚未授权, which the
		// never-bound Sina row still shows.
		again.findViewById(R.id.checkbox_weibo_tx).performClick();
		assertEquals("未授权", text(again, R.id.text_weibo_tx));
		assertEquals("尚未授权", text(again, R.id.text_weibo_sina));
	}
}
