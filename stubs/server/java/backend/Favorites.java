/*
 * Part of the backend replacement (see Server), standing in for the backend's favourites (收藏): a user marks or
 * unmarks a club thread (type 2), an interactive topic (6) or a presenter's post (7) with one toggling call, and
 * lists their favourites of a type, newest first, paged, as the item's own area shows it.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Favorites implements Server.Area {

	@Override
	public void routes() {
		Server.route("POST", "/favorites", Favorites::toggle);
		Server.route("GET", "/favorites", Favorites::list);
	}

	/** "1" when the user marked the item as a favourite, else "0" (also when nobody is signed in) */
	static String flag(JSONObject user, String type, String id) {
		return user != null && find(user, type, id) != null ? "1" : "0";
	}

	private static JSONObject find(JSONObject user, String type, String id) {
		for (Object o : Store.list("favorites")) {
			JSONObject f = (JSONObject) o;
			if (type.equals(f.getString("type")) && id.equals(f.getString("id"))
					&& user.getString("user_id").equals(f.getString("user_id"))) {
				return f;
			}
		}
		return null;
	}

	/** the item of that type and id as the app reads it, or null when there is none */
	private static JSONObject item(String type, String id, JSONObject user) {
		JSONObject o;
		switch (type) {
		case "2":
			o = Store.find("posts", "post_id", id);
			return o == null || !"0".equals(o.getString("parent_id")) ? null : Clubs.post(o, user);
		case "6":
			o = Store.find("hot_topics", "topic_id", id);
			return o == null ? null : HotTopics.topicOut(o, user);
		case "7":
			o = Store.find("space_topics", "topic_id", id);
			return o == null ? null : Spaces.topicOut(o, user);
		default:
			return null;
		}
	}

	private static Object toggle(Req req) {
		JSONObject user = req.needUser();
		String type = req.param("type", "");
		String id = req.param("id", "");
		if (item(type, id, user) == null) {
			throw new Fail(404, "not found");
		}
		JSONObject f = find(user, type, id);
		if (f != null) {
			Store.list("favorites").remove(f);
			return Json.obj("favorite", "0");
		}
		Store.list("favorites").add(Json.obj("user_id", user.getString("user_id"), "type", type, "id", id,
				"created", Json.now()));
		return Json.obj("favorite", "1");
	}

	private static Object list(Req req) {
		JSONObject user = req.needUser();
		String type = req.param("type", "");
		JSONArray all = new JSONArray();
		for (int i = Store.list("favorites").size() - 1; i >= 0; i--) {
			JSONObject f = Store.list("favorites").getJSONObject(i);
			JSONObject o = user.getString("user_id").equals(f.getString("user_id")) && type.equals(f.getString("type"))
					? item(type, f.getString("id"), user) : null;
			if (o != null) {
				all.add(o);
			}
		}
		return Json.obj("posts", Json.page(req, all, HotTopics.PAGE_SIZE));
	}
}
