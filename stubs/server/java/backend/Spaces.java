/*
 * Part of the backend replacement (see Server), standing in for the backend's presenters' spaces: the spaces with
 * their presenter card, the latest posts of all spaces, a space's posts (pinned first), comments by page, posting
 * by the space's owner, comments by signed-in users, pin/unpin/delete of a post by the space's owner and delete of
 * a comment by its author or the space's owner.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class Spaces implements Server.Area {
	static final int PAGE_SIZE = 10;

	@Override
	public void routes() {
		Server.route("GET", "/spaces", Spaces::spaces);
		Server.route("GET", "/spaces/{id}", Spaces::space);
		Server.route("GET", "/spaces/{id}/topics", Spaces::spaceTopics);
		Server.route("GET", "/space-topics", Spaces::latest);
		Server.route("POST", "/space-topics", Spaces::post);
		Server.route("DELETE", "/space-topics/{id}", Spaces::delete);
		Server.route("POST", "/space-topics/{id}/top", req -> pin(req, "1"));
		Server.route("DELETE", "/space-topics/{id}/top", req -> pin(req, "0"));
		Server.route("GET", "/space-topics/{id}/comments", Spaces::comments);
		Server.route("POST", "/space-topics/{id}/comments", Spaces::comment);
		Server.route("DELETE", "/space-topics/{id}/comments/{cid}", Spaces::deleteComment);
	}

	/** a space as CompereInfo: the presenter's avatar and the counts of posts and comments */
	private static JSONObject card(JSONObject space) {
		JSONObject c = Json.copy(space);
		String id = space.getString("space_id");
		JSONObject owner = Store.find("users", "user_id", space.getString("user_id"));
		c.put("avatar", owner.getJSONObject("profile").getString("avatar_url"));
		c.put("topics", "" + select("space_topics", t -> id.equals(t.getString("space_id"))).size());
		c.put("comments", "" + select("space_comments", t -> id.equals(t.getString("space_id"))).size());
		return c;
	}

	/** a post as HostSpaceListData, with the user's favourite flag */
	static JSONObject topicOut(JSONObject t, JSONObject viewer) {
		JSONObject o = Json.obj("image_url", "", "origin_image_url", "", "audio_url", "", "audio_time", "0",
				"uri", "", "favorite", Favorites.flag(viewer, "7", t.getString("topic_id")), "image_size", List.of(0, 0));
		o.putAll(t);
		JSONObject user = Store.find("users", "user_id", t.getString("user_id"));
		o.put("username", user.getString("username"));
		o.put("avatar", user.getJSONObject("profile").getString("avatar_url"));
		String id = t.getString("topic_id");
		o.put("replies", "" + select("space_comments", c -> id.equals(c.getString("topic_id"))).size());
		return o;
	}

	/** a comment as HostTopicInfo2 */
	private static JSONObject commentOut(JSONObject c) {
		JSONObject o = Json.obj("image_url", "", "origin_image_url", "", "audio_url", "", "audio_time", "0",
				"image_size", List.of(0, 0));
		o.putAll(c);
		JSONObject user = Store.find("users", "user_id", c.getString("user_id"));
		o.put("username", user.getString("username"));
		o.put("avatar_url", user.getJSONObject("profile").getString("avatar_url"));
		return o;
	}

	private static List<JSONObject> select(String section, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < Store.list(section).size(); i++) {
			JSONObject o = Store.list(section).getJSONObject(i);
			if (test.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** newest first; of the same second, the later id first */
	private static Comparator<JSONObject> newest(String idField) {
		return Comparator.comparing((JSONObject o) -> o.getString("created"))
				.thenComparing(o -> Integer.parseInt(o.getString(idField))).reversed();
	}

	private static Object spaces(Req req) {
		String radio = req.param("radio_id", "1");
		JSONArray out = new JSONArray();
		for (JSONObject s : select("spaces", s -> radio.equals(s.getString("radio_id")))) {
			out.add(card(s));
		}
		return Json.obj("spaces", out);
	}

	private static JSONObject needSpace(String id) {
		JSONObject space = Store.find("spaces", "space_id", id);
		if (space == null) {
			throw new Fail(404, "space not found");
		}
		return space;
	}

	private static Object space(Req req) {
		return card(needSpace(req.var("id")));
	}

	private static Object spaceTopics(Req req) {
		String id = needSpace(req.var("id")).getString("space_id");
		List<JSONObject> topics = select("space_topics", t -> id.equals(t.getString("space_id")));
		topics.sort(Comparator.comparing((JSONObject t) -> !"1".equals(t.getString("sticky"))).thenComparing(newest("topic_id")));
		topics.replaceAll(t -> topicOut(t, req.user()));
		return Json.obj("topics", Json.page(req, topics, PAGE_SIZE));
	}

	/** the latest posts of all active spaces */
	private static Object latest(Req req) {
		List<JSONObject> topics = select("space_topics",
				t -> "1".equals(Store.find("spaces", "space_id", t.getString("space_id")).getString("active")));
		topics.sort(newest("topic_id"));
		topics.replaceAll(t -> topicOut(t, req.user()));
		return Json.obj("topics", Json.page(req, topics, PAGE_SIZE));
	}

	/** text, picture and voice of a new post or comment; one of them is needed */
	private static JSONObject content(Req req, JSONObject user) {
		String text = req.param("content", "");
		String image = req.param("image_url", "");
		String audio = req.param("audio_url", "");
		if (text.isEmpty() && image.isEmpty() && audio.isEmpty()) {
			throw new Fail(400, "content required");
		}
		return Json.obj("user_id", user.getString("user_id"), "content", text, "image_url", image,
				"origin_image_url", image, "image_size", Files.imageSize(image), "audio_url", audio,
				"audio_time", audio.isEmpty() ? "0" : req.param("audio_time", "0"), "created", Json.now());
	}

	/** a post in the signed-in user's own space */
	private static Object post(Req req) {
		JSONObject user = req.needUser();
		JSONObject space = Store.find("spaces", "user_id", user.getString("user_id"));
		if (space == null) {
			throw new Fail(403, "no space");
		}
		JSONObject t = content(req, user);
		t.put("topic_id", "" + Store.nextId());
		t.put("space_id", space.getString("space_id"));
		t.put("radio_id", space.getString("radio_id"));
		t.put("sticky", "0");
		Store.list("space_topics").add(t);
		return topicOut(t, user);
	}

	private static JSONObject needTopic(Req req) {
		JSONObject t = Store.find("space_topics", "topic_id", req.var("id"));
		if (t == null) {
			throw new Fail(404, "topic not found");
		}
		return t;
	}

	/** the post, when the signed-in user owns its space */
	private static JSONObject ownTopic(Req req) {
		JSONObject user = req.needUser();
		JSONObject t = needTopic(req);
		if (!user.getString("user_id").equals(needSpace(t.getString("space_id")).getString("user_id"))) {
			throw new Fail(403, "not the space owner");
		}
		return t;
	}

	private static Object pin(Req req, String sticky) {
		JSONObject t = ownTopic(req);
		t.put("sticky", sticky);
		return topicOut(t, req.user());
	}

	private static Object delete(Req req) {
		JSONObject t = ownTopic(req);
		Store.list("space_topics").remove(t);
		Store.list("space_comments").removeAll(select("space_comments", c -> t.get("topic_id").equals(c.get("topic_id"))));
		return Json.obj();
	}

	/** comments of a post, newest first */
	private static Object comments(Req req) {
		String id = needTopic(req).getString("topic_id");
		List<JSONObject> list = select("space_comments", c -> id.equals(c.getString("topic_id")));
		list.sort(newest("comment_id"));
		list.replaceAll(Spaces::commentOut);
		return Json.obj("comments", Json.page(req, list, PAGE_SIZE));
	}

	private static Object comment(Req req) {
		JSONObject user = req.needUser();
		JSONObject t = needTopic(req);
		JSONObject c = content(req, user);
		c.put("comment_id", "" + Store.nextId());
		c.put("topic_id", t.getString("topic_id"));
		c.put("space_id", t.getString("space_id"));
		Store.list("space_comments").add(c);
		return commentOut(c);
	}

	/** by the comment's author or the space's owner */
	private static Object deleteComment(Req req) {
		JSONObject user = req.needUser();
		JSONObject t = needTopic(req);
		JSONObject c = Store.find("space_comments", "comment_id", req.var("cid"));
		if (c == null || !t.get("topic_id").equals(c.get("topic_id"))) {
			throw new Fail(404, "comment not found");
		}
		String me = user.getString("user_id");
		if (!me.equals(c.getString("user_id")) && !me.equals(needSpace(t.getString("space_id")).getString("user_id"))) {
			throw new Fail(403, "not allowed");
		}
		Store.list("space_comments").remove(c);
		return Json.obj();
	}
}
