/*
 * Part of the backend replacement (see Server), standing in for the backend's system messages: the signed-in
 * user's messages (paged, newest first, with the unread count "system_unread"), mark all read, delete one's own.
 * Other areas add messages with Messages.add (e.g. a lottery win).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Messages implements Server.Area {
	static final int PAGE_SIZE = 20;

	@Override
	public void routes() {
		Server.route("GET", "/messages", Messages::list);
		Server.route("POST", "/messages/read", Messages::read);
		Server.route("DELETE", "/messages/{message_id}", Messages::delete);
	}

	/** a new unread message; type "0" text, "1" a gift coupon (relative_id = its uc_id) */
	static void add(String userId, String type, String content, String relativeId) {
		Store.list("messages").add(Json.obj("message_id", "" + Store.nextId(), "user_id", userId, "type", type,
				"content", content, "image_url", "", "relative_id", relativeId, "is_read", false,
				"created", Json.now()));
	}

	private static Object list(Req req) {
		JSONObject user = req.needUser();
		JSONArray mine = new JSONArray();
		int unread = 0;
		JSONArray all = Store.list("messages");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject m = all.getJSONObject(i);
			if (m.getString("user_id").equals(user.getString("user_id"))) {
				mine.add(m);
				unread += m.getBooleanValue("is_read") ? 0 : 1;
			}
		}
		mine.sort((a, b) -> ((JSONObject) b).getString("created").compareTo(((JSONObject) a).getString("created")));
		return Json.obj("messages", Json.page(req, mine, PAGE_SIZE), "system_unread", unread);
	}

	private static Object read(Req req) {
		JSONObject user = req.needUser();
		for (Object o : Store.list("messages")) {
			if (((JSONObject) o).getString("user_id").equals(user.getString("user_id"))) {
				((JSONObject) o).put("is_read", true);
			}
		}
		return Json.obj();
	}

	private static Object delete(Req req) {
		JSONObject user = req.needUser();
		JSONObject m = Store.find("messages", "message_id", req.var("message_id"));
		if (m == null) {
			throw new Fail(404, "not found");
		}
		if (!m.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(403, "not your message");
		}
		Store.list("messages").remove(m);
		return Json.obj();
	}
}
