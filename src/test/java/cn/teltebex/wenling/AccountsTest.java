package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;

/** The server's account rules, through YouLe as the screens call it. */
public class AccountsTest extends AppTestBase {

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
