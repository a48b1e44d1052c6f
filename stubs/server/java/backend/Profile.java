/*
 * Part of the backend replacement (see Server), standing in for the backend's profiles: my own user with my
 * merchant status (GET /me), my avatar and cover pictures (stored and served by Files), and another user's page.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

final class Profile implements Server.Area {

	@Override
	public void routes() {
		Server.route("GET", "/me", Profile::me);
		Server.route("POST", "/me/avatar", req -> picture(req, "avatar_url"));
		Server.route("POST", "/me/cover", req -> picture(req, "cover_url"));
		Server.route("GET", "/users/{user_id}", Profile::user);
	}

	/** the signed-in user (UserInfo) with the MemberStaus fields of the merchant application */
	private static Object me(Req req) {
		JSONObject user = req.needUser();
		JSONObject me = Accounts.publicUser(user);
		JSONObject application = MerchantCentre.applicationOf(user);
		me.put("merchant_status", application == null ? 0 : application.getIntValue("status"));
		me.put("merchant_status_summary", application == null ? "" : application.getString("summary"));
		return me;
	}

	/** stores the uploaded picture and puts its address in the profile field: {"avatar_url":"..."} */
	private static Object picture(Req req, String field) {
		JSONObject user = req.needUser();
		byte[] bytes = req.files.get("file");
		if (bytes == null) {
			throw new Fail(400, "no file");
		}
		String url = Files.save(field.replace("_url", "") + "/" + user.getString("user_id") + "-" + Store.nextId()
				+ ".jpg", bytes);
		user.getJSONObject("profile").put(field, url);
		return Json.obj(field, url);
	}

	/** another user's page (UserInfoDao) */
	private static Object user(Req req) {
		JSONObject user = Store.find("users", "user_id", req.var("user_id"));
		if (user == null) {
			throw new Fail(404, "user not found");
		}
		JSONObject profile = user.getJSONObject("profile");
		JSONObject dao = Json.obj("user_id", user.getString("user_id"), "username", user.getString("username"),
				"type", user.getString("type"), "level", user.getString("level"), "points", user.getString("points"),
				"platform", user.getString("platform"), "uid", user.getString("uid"));
		for (String key : new String[] { "gender", "avatar_url", "cover_url" }) {
			dao.put(key, profile.getString(key));
		}
		return dao;
	}
}
