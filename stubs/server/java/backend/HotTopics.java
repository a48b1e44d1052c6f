/*
 * Part of the backend replacement (see Server), standing in for the backend's interactive topics (互动话题): the
 * topics, paged; each topic's page as HTML (for the app's WebView); comments, paged, newest first (a reply to a
 * user is sent as "^name$text"); a topic is deleted by its poster only, a comment by its author only.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

final class HotTopics implements Server.Area {
	static final int PAGE_SIZE = 20;

	@Override
	public void routes() {
		Server.route("GET", "/hot-topics", HotTopics::list);
		Server.route("GET", "/hot-topics/{id}/page", HotTopics::html);
		Server.route("DELETE", "/hot-topics/{id}", HotTopics::delete);
		Server.route("GET", "/hot-topics/{id}/comments", HotTopics::comments);
		Server.route("POST", "/hot-topics/{id}/comments", HotTopics::comment);
		Server.route("DELETE", "/hot-topics/{id}/comments/{comment_id}", HotTopics::deleteComment);
	}

	private static JSONObject topic(Req req) {
		JSONObject topic = Store.find("hot_topics", "topic_id", req.var("id"));
		if (topic == null) {
			throw new Fail(404, "topic not found");
		}
		return topic;
	}

	/** a topic as the app reads it (HotInfo2): with its page's address, its replies and the caller's favourite flag */
	static JSONObject topicOut(JSONObject topic, JSONObject user) {
		JSONObject t = Json.copy(topic);
		int replies = 0;
		for (Object c : Store.list("hot_comments")) {
			replies += t.getString("topic_id").equals(((JSONObject) c).getString("topic_id")) ? 1 : 0;
		}
		t.put("replies", "" + replies);
		t.put("uri", Server.url("hot-topics/" + topic.getString("topic_id") + "/page"));
		t.put("origin_uri", t.getString("uri"));
		t.put("favorite", Favorites.flag(user, "6", topic.getString("topic_id")));
		return t;
	}

	/** in the station's order (the seed's: sticky first, then newest) */
	private static Object list(Req req) {
		JSONArray topics = new JSONArray();
		for (Object o : Json.page(req, Store.list("hot_topics"), PAGE_SIZE)) {
			topics.add(topicOut((JSONObject) o, req.user()));
		}
		return Json.obj("topics", topics);
	}

	private static Object html(Req req) {
		JSONObject t = topic(req);
		String img = t.getString("origin_image_url").isEmpty() ? ""
				: "<p><img src=\"" + t.getString("origin_image_url") + "\" style=\"max-width:100%\"></p>";
		String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + t.getString("subject") + "</title></head><body><h3>" + t.getString("subject") + "</h3>"
				+ "<p>" + t.getString("username") + " " + t.getString("created").replace('T', ' ').replace("Z", "")
				+ "</p>" + img + "<p>" + t.getString("body").replace("\n", "<br>") + "</p></body></html>";
		return new Server.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static Object delete(Req req) {
		JSONObject user = req.needUser();
		JSONObject t = topic(req);
		if (!t.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(403, "forbidden");
		}
		Store.list("hot_topics").remove(t);
		Store.list("hot_comments").removeIf(c -> t.getString("topic_id").equals(((JSONObject) c).getString("topic_id")));
		return Json.obj();
	}

	/** newest first, with the author's name and avatar */
	private static Object comments(Req req) {
		String topicId = topic(req).getString("topic_id");
		JSONArray all = new JSONArray();
		for (int i = Store.list("hot_comments").size() - 1; i >= 0; i--) {
			JSONObject c = Store.list("hot_comments").getJSONObject(i);
			if (topicId.equals(c.getString("topic_id"))) {
				JSONObject author = Store.find("users", "user_id", c.getString("user_id"));
				JSONObject out = Json.copy(c);
				out.put("username", author.getString("username"));
				out.put("avatar_url", author.getJSONObject("profile").getString("avatar_url"));
				all.add(out);
			}
		}
		return Json.obj("comments", Json.page(req, all, PAGE_SIZE));
	}

	private static Object comment(Req req) {
		JSONObject user = req.needUser();
		JSONObject t = topic(req);
		String content = req.param("content", "");
		String image = req.param("image_url", "");
		String audio = req.param("audio_url", "");
		if (content.isEmpty() && image.isEmpty() && audio.isEmpty()) {
			throw new Fail(400, "content required");
		}
		JSONObject c = Json.obj("comment_id", "" + Store.nextId(), "topic_id", t.getString("topic_id"),
				"radio_id", t.getString("radio_id"), "user_id", user.getString("user_id"), "content", content,
				"image_url", image, "origin_image_url", image, "audio_url", audio,
				"audio_time", req.param("audio_time", "0"), "flags", "0", "created", Json.now());
		Store.list("hot_comments").add(c);
		t.put("last_reply_date", c.getString("created"));
		t.put("last_reply_user", user.getString("username"));
		JSONObject out = Json.copy(c);
		out.put("username", user.getString("username"));
		out.put("avatar_url", user.getJSONObject("profile").getString("avatar_url"));
		return out;
	}

	private static Object deleteComment(Req req) {
		JSONObject user = req.needUser();
		JSONObject t = topic(req);
		JSONObject c = Store.find("hot_comments", "comment_id", req.var("comment_id"));
		if (c == null || !t.getString("topic_id").equals(c.getString("topic_id"))) {
			throw new Fail(404, "comment not found");
		}
		if (!c.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(403, "forbidden");
		}
		Store.list("hot_comments").remove(c);
		return Json.obj();
	}
}
