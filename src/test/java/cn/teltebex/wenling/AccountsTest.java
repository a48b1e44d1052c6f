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

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.ui.AuthPageActivity;
import cn.teltebex.wenling.ui.ChangePwdActivity;
import cn.teltebex.wenling.ui.ChangeUserNameActivity;
import cn.teltebex.wenling.ui.LoginActivity;
import cn.teltebex.wenling.ui.RegisterActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** Accounts through the screens (register, log in, Weibo, log out, password, authorisation), then the server's rules. */
public class AccountsTest extends AppTestBase {

	@After
	public void forgetWeiboName() {
		System.clearProperty("sharesdk.SinaWeibo.nickname");
	}

	/** the launcher with the menu row 设置 chosen */
	static SlidingBaseActivity settings() {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(R.id.listview_menu)).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** the screen that the activity started last, set up from its intent */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** logged out: the menu avatar asks to log in and opens LoginActivity */
	private LoginActivity loginScreen() {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		home.findViewById(R.id.head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		return next(home, LoginActivity.class);
	}

	@Test
	public void registerLogsInAndTheMenuShowsTheName() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register_text).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.email_edit, "13900000009");
		type(register, R.id.name_edit, "新用户");
		type(register, R.id.pwd_edit, "abcdef");
		type(register, R.id.re_pwd_edit, "abcdef");
		register.findViewById(R.id.rigster_btn).performClick();
		until(() -> register.isFinishing());

		assertEquals("注册成功，欢迎你，新用户", ShadowToast.getTextOfLatestToast());
		SlidingBaseActivity home = next(register, SlidingBaseActivity.class);
		assertEquals("新用户", ((TextView) home.findViewById(R.id.username_text)).getText().toString());
	}

	@Test
	public void loginShowsTheErrorsThenOpensTheMenu() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.email_edit, "xiaowang");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的邮箱或手机号", ShadowToast.getTextOfLatestToast());

		type(login, R.id.email_edit, "nobody@example.com");
		type(login, R.id.pwd_edit, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.email_edit, USER);
		type(login, R.id.pwd_edit, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.pwd_edit, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		until(() -> login.isFinishing());
		SlidingBaseActivity home = next(login, SlidingBaseActivity.class);
		assertEquals("小王", ((TextView) home.findViewById(R.id.username_text)).getText().toString());
	}

	@Test
	public void weiboLoginWithATakenNameAsksForAnother() throws Exception {
		System.setProperty("sharesdk.SinaWeibo.nickname", "小王");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.sina_login_img).performClick();
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent asked = shadowOf(login).peekNextStartedActivity();
		ChangeUserNameActivity change = next(login, ChangeUserNameActivity.class);
		assertEquals("小王", ((EditText) change.findViewById(R.id.name_edit)).getText().toString());

		type(change, R.id.name_edit, "小王的微博");
		change.findViewById(R.id.ok_btn).performClick();
		assertTrue(change.isFinishing());
		shadowOf(login).receiveResult(asked, shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		until(() -> login.isFinishing());
		assertEquals(SlidingBaseActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小王的微博", Utility.mSession.getMe().getUserName());
		assertEquals("1", Store.find("users", "username", "小王的微博").getString("platform"));
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() {
		login(USER);
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_logout).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.exit_id_ok).performClick();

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
		ChangePwdActivity change = next(home, ChangePwdActivity.class);
		type(change, R.id.old_pwd_edit, "000000");
		type(change, R.id.new_pwd_edit, "abcdef");
		type(change, R.id.re_pwd_edit, "abcdef");
		change.findViewById(R.id.submit_btn).performClick();
		until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(change, R.id.old_pwd_edit, PASSWORD);
		change.findViewById(R.id.submit_btn).performClick();
		until(() -> change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", Store.find("users", "user_id", "1").getString("password"));
	}

	@Test
	public void authorisationManagementBindsAndUnbindsWeibo() throws Exception {
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_auth_mange_).performClick();
		AuthPageActivity auth = next(home, AuthPageActivity.class);
		TextView tx = (TextView) auth.findViewById(R.id.text_weibo_tx);
		assertEquals("尚未授权", tx.getText().toString());

		auth.findViewById(R.id.checkbox_weibo_tx).performClick();
		until(() -> "TencentWeibo用户".equals(tx.getText().toString()));

		home.findViewById(R.id.set_auth_mange_).performClick(); // opened again: still bound
		AuthPageActivity again = next(home, AuthPageActivity.class);
		assertEquals("TencentWeibo用户", text(again, R.id.text_weibo_tx));
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_weibo_tx)).isChecked());
		again.findViewById(R.id.checkbox_weibo_tx).performClick();
		assertEquals("未授权", text(again, R.id.text_weibo_tx));
		assertEquals("尚未授权", text(again, R.id.text_weibo_sina));
	}

	@Test
	public void registerRejectsTakenNameAndEmailThenLogsIn() {
		assertEquals("duplicated username", YouLe.register(app, "new@example.com", "小王", "abcdef"));
		assertEquals("duplicated email", YouLe.register(app, USER, "新用户", "abcdef"));
		assertEquals("invalid email", YouLe.register(app, "nobody", "新用户", "abcdef"));
		assertFalse(Utility.hasToken());

		assertEquals("999新用户", YouLe.register(app, "13900000009", "新用户", "abcdef"));
		assertTrue(Utility.hasToken());
		assertEquals("新用户", Utility.mSession.getMe().getUserName());
		assertTrue(YouLe.loginApp(app, "13900000009", "abcdef").startsWith("999"));
	}

	@Test
	public void loginChecksAccountAndPassword() {
		assertEquals("invalid email", YouLe.loginApp(app, "xiaowang", PASSWORD));
		assertEquals("user not found", YouLe.loginApp(app, "nobody@example.com", PASSWORD));
		assertEquals("401", YouLe.loginApp(app, USER, "wrong1"));
		assertFalse(Utility.hasToken());

		login(MERCHANT);
		assertEquals("3", Utility.mSession.getUserId());
		assertEquals(1, Utility.mSession.getUserType());
		login(PRESENTER);
		assertEquals("1", Utility.mSession.getSpaceId());
		assertEquals("1", Utility.mSession.getHasSpace());
	}

	@Test
	public void expiredTokenIsRefreshed() {
		login(USER);
		assertFalse(YouLe.getUpToken(app).equals("-1"));
		String refresh = Utility.mToken.getRefresh_token();

		Store.advance(7 * 24 * 3600 + 1); // tokens last a week
		assertEquals("-1", YouLe.getUpToken(app));
		assertTrue(YouLe.refreshToken(app, refresh).startsWith("999"));
		assertFalse(YouLe.getUpToken(app).equals("-1"));
		assertEquals("401", YouLe.refreshToken(app, refresh)); // a refresh token is used once
	}

	@Test
	public void changePasswordNeedsTheOldOne() {
		assertEquals("401", YouLe.changePwd(app, PASSWORD, "abcdef"));
		login(USER);
		assertEquals("wrong password", YouLe.changePwd(app, "000000", "abcdef"));
		assertTrue(YouLe.changePwd(app, PASSWORD, "abcdef").startsWith("999"));
		assertEquals("401", YouLe.loginApp(app, USER, PASSWORD));
		assertTrue(YouLe.loginApp(app, USER, "abcdef").startsWith("999"));
	}

	@Test
	public void weiboLoginNeedsAFreeName() {
		String taken = YouLe.ThirdPlate(app, "1", "weibo-42", "小王");
		assertTrue(taken, taken.startsWith("400"));
		assertEquals(20007, JSON.parseObject(taken.substring(3)).getIntValue("error_code"));

		assertTrue(YouLe.ThirdPlate(app, "1", "weibo-42", "小王2").startsWith("999"));
		String userId = Utility.mSession.getUserId();
		assertTrue(YouLe.ThirdPlate(app, "1", "weibo-42", "小王").startsWith("999")); // known account: name not needed
		assertEquals(userId, Utility.mSession.getUserId());
	}

	@Test
	public void uploadNeedsAnUploadToken() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(401, YouLe.upload(app, "upload", YouLe.params("token", "x", "key", "a/b.jpg"), "file", file).code);

		login(USER);
		String token = YouLe.getUpToken(app);
		YouLe.Response r = YouLe.upload(app, "upload", YouLe.params("token", token, "key", "a/b.jpg"), "file", file);
		assertEquals("a/b.jpg", JSON.parseObject(r.body).getString("key"));
		YouLe.Response got = YouLe.request(app, "GET", "files/a/b.jpg?imageView/1/w/120/h/120", null);
		assertEquals(200, got.code);
		assertEquals(3, got.body.length());
	}
}
