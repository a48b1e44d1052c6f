/*
 * Part of the backend replacement (see Server), standing in for the backend's accounts: register, log in with
 * e-mail or phone and password, third-party (Weibo) log-in, access tokens that expire and are refreshed,
 * change password, and the reset-password page that the app opens in a browser.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class Accounts implements Server.Area {
	/** lifetime of an access token */
	static final long TOKEN_SECONDS = 7 * 24 * 3600;

	@Override
	public void routes() {
		Server.route("POST", "/register", Accounts::register);
		Server.route("POST", "/login", Accounts::login);
		Server.route("POST", "/login/third", Accounts::third);
		Server.route("POST", "/token", Accounts::refresh);
		Server.route("POST", "/password", Accounts::changePassword);
		Server.route("GET", "/reset_password", Accounts::resetPage);
		Server.route("POST", "/reset_password", Accounts::resetPage);
	}

	/** the user signed in with this access token, or null (unknown or expired) */
	static JSONObject userByToken(String token) {
		JSONObject t = token == null ? null : Store.map("tokens").getJSONObject(token);
		if (t == null || t.getLongValue("expires") < Store.now()) {
			return null;
		}
		return Store.find("users", "user_id", t.getString("user_id"));
	}

	/** a user as the app sees it: without the password */
	static JSONObject publicUser(JSONObject user) {
		JSONObject u = Json.copy(user);
		u.remove("password");
		return u;
	}

	private static boolean isEmail(String s) {
		return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** the user whose e-mail or phone is this account */
	private static JSONObject byAccount(String account) {
		for (int i = 0; i < Store.list("users").size(); i++) {
			JSONObject u = Store.list("users").getJSONObject(i);
			JSONObject profile = u.getJSONObject("profile");
			if (account.equals(u.getString("email")) || profile != null && account.equals(profile.getString("phone"))) {
				return u;
			}
		}
		return null;
	}

	/** new tokens for the user: {"access_token","refresh_token","expires_in","user"} */
	private static JSONObject signIn(JSONObject user) {
		String access = UUID.randomUUID().toString().replace("-", "");
		String refresh = UUID.randomUUID().toString().replace("-", "");
		Store.map("tokens").put(access, Json.obj("user_id", user.getString("user_id"),
				"expires", Store.now() + TOKEN_SECONDS * 1000));
		Store.map("refresh_tokens").put(refresh, user.getString("user_id"));
		user.put("last_login", user.getString("login_date"));
		user.put("login_date", Json.now());
		return Json.obj("access_token", access, "refresh_token", refresh, "expires_in", TOKEN_SECONDS,
				"user", publicUser(user));
	}

	private static Object register(Req req) {
		String email = req.param("email", "");
		String username = req.param("username", "");
		String password = req.param("password", "");
		if (!isEmail(email) && !isPhone(email)) {
			throw new Fail(400, "invalid email");
		}
		if (username.isEmpty() || password.isEmpty()) {
			throw new Fail(400, "username and password required");
		}
		if (Store.find("users", "username", username) != null) {
			throw new Fail(409, "duplicated username");
		}
		if (byAccount(email) != null) {
			throw new Fail(409, "duplicated email");
		}
		JSONObject user = newUser(username);
		user.put("email", isEmail(email) ? email : "");
		user.getJSONObject("profile").put("phone", isPhone(email) ? email : "");
		user.put("password", password);
		return signIn(user);
	}

	private static Object login(Req req) {
		String account = req.param("account", "");
		if (!isEmail(account) && !isPhone(account)) {
			throw new Fail(400, "invalid email");
		}
		JSONObject user = byAccount(account);
		if (user == null) {
			throw new Fail(404, "user not found");
		}
		if (!req.param("password", "").equals(user.getString("password"))) {
			throw new Fail(401, Json.obj("error_description", "密码错误"));
		}
		return signIn(user);
	}

	/** log-in with a Weibo account: the first time creates the user, whose name must be free (20007) */
	private static Object third(Req req) {
		String platform = req.param("platform", "");
		String uid = req.param("uid", "");
		for (int i = 0; i < Store.list("users").size(); i++) {
			JSONObject u = Store.list("users").getJSONObject(i);
			if (!uid.isEmpty() && platform.equals(u.getString("platform")) && uid.equals(u.getString("uid"))) {
				return signIn(u);
			}
		}
		String username = req.param("username", "");
		if (username.isEmpty() || Store.find("users", "username", username) != null) {
			throw Fail.code(400, 20007, "用户名已被注册");
		}
		JSONObject user = newUser(username);
		user.put("platform", platform);
		user.put("uid", uid);
		return signIn(user);
	}

	private static Object refresh(Req req) {
		String userId = (String) Store.map("refresh_tokens").remove(req.param("refresh_token", ""));
		JSONObject user = Store.find("users", "user_id", userId);
		if (user == null) {
			throw new Fail(401, Json.obj("error_description", "请重新登录"));
		}
		return signIn(user);
	}

	private static Object changePassword(Req req) {
		JSONObject user = req.needUser();
		if (!req.param("old_password", "").equals(user.getString("password"))) {
			throw new Fail(400, "wrong password");
		}
		String password = req.param("new_password", "");
		if (password.length() < 6) {
			throw new Fail(400, "password too short");
		}
		user.put("password", password);
		return Json.obj();
	}

	/** the page behind R.string.rest_pwd: account (e-mail or phone) and a new password */
	private static Object resetPage(Req req) {
		String msg = "";
		if (req.method.equals("POST")) {
			JSONObject user = byAccount(req.param("account", ""));
			String password = req.param("password", "");
			if (user == null) {
				msg = "用户不存在";
			} else if (password.length() < 6) {
				msg = "密码不能少于6位";
			} else {
				user.put("password", password);
				msg = "密码已重置，请用新密码登录";
			}
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body><h3>找回密码</h3>"
				+ "<p>" + msg + "</p><form method=\"post\">邮箱或手机号 <input name=\"account\"><br>"
				+ "新密码 <input name=\"password\" type=\"password\"><br><input type=\"submit\" value=\"重置密码\">"
				+ "</form></body></html>";
		return new Server.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject newUser(String username) {
		JSONObject user = Json.obj("user_id", "" + Store.nextId(), "username", username, "type", "0",
				"has_space", "0", "space_id", "0", "points", "0", "level", "1", "created", Json.now(),
				"profile", Json.obj("name", username, "gender", "1", "avatar_url", "", "cover_url", ""));
		Store.list("users").add(user);
		return user;
	}
}
