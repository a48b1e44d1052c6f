/*
 * Part of the backend replacement (see Server), standing in for the backend's car clubs (车友圈): clubs with logo,
 * member counts and the caller's membership state, threads and replies (text, photo, voice) that only members may
 * post, membership requests, members, a user's threads, deleting one's own posts; and the profile form
 * (POST me/profile) whose completeness joining a club needs; its name is the user's new user name.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class Clubs implements Server.Area {
	static final int PAGE = 20;
	/** the profile fields that SetMyInfoActivity asks for; all given = profile filled */
	private static final String[] PROFILE = { "name", "gender", "phone", "car_no", "car_brand", "address" };

	@Override
	public void routes() {
		Server.route("GET", "/forums", Clubs::forums);
		Server.route("GET", "/forums/{id}/posts", Clubs::threads);
		Server.route("POST", "/forums/{id}/posts", Clubs::postThread);
		Server.route("GET", "/forums/{id}/members", Clubs::members);
		Server.route("POST", "/forums/{id}/members", Clubs::apply);
		Server.route("GET", "/forum-logos/{name}", Clubs::logo);
		Server.route("GET", "/posts/{id}/replies", Clubs::replies);
		Server.route("POST", "/posts/{id}/replies", Clubs::reply);
		Server.route("DELETE", "/posts/{id}", Clubs::delete);
		Server.route("GET", "/users/{id}/posts", Clubs::userThreads);
		Server.route("POST", "/me/profile", Clubs::profile);
	}

	/** the user's state in the club as the app reads it: "0" none, "1" request waiting, "2" member */
	static String state(String forumId, JSONObject user) {
		JSONObject m = user == null ? null : membership(forumId, user.getString("user_id"));
		return m == null ? "0" : "1".equals(m.getString("status")) ? "2" : "1";
	}

	/** "1" when the user marked this post (type 2) as a favourite */
	static String favorite(JSONObject user, String postId) {
		for (JSONObject f : all("favorites", f -> "2".equals(f.getString("type")) && postId.equals(f.getString("id")))) {
			if (user != null && user.getString("user_id").equals(f.getString("user_id"))) {
				return "1";
			}
		}
		return "0";
	}

	private static List<JSONObject> all(String section, Predicate<JSONObject> filter) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < Store.list(section).size(); i++) {
			JSONObject o = Store.list(section).getJSONObject(i);
			if (filter.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONObject membership(String forumId, String userId) {
		List<JSONObject> m = all("forum_members",
				o -> forumId.equals(o.getString("forum_id")) && userId.equals(o.getString("user_id")));
		return m.isEmpty() ? null : m.get(0);
	}

	private static JSONObject found(String section, String field, String id) {
		JSONObject o = Store.find(section, field, id);
		if (o == null) {
			throw new Fail(404, "not found");
		}
		return o;
	}

	/** a club as CarFormInfo, with its counts and the caller's state */
	private static JSONObject forum(JSONObject f, JSONObject user) {
		String id = f.getString("forum_id");
		List<JSONObject> members = all("forum_members", m -> id.equals(m.getString("forum_id")));
		List<JSONObject> posts = all("posts", p -> id.equals(p.getString("forum_id")));
		JSONObject o = Json.copy(f);
		o.remove("logo");
		o.put("logo_url", Server.url("forum-logos/" + f.getString("logo")));
		o.put("logos", Json.obj("uri_prefix", Server.url("forum-logos"), "logo", f.getString("logo")));
		o.put("total_members", "" + members.size());
		o.put("total_approved_members", "" + members.stream().filter(m -> "1".equals(m.getString("status"))).count());
		o.put("total_posts", "" + posts.stream().filter(p -> "0".equals(p.getString("parent_id"))).count());
		o.put("total_replies", "" + posts.stream().filter(p -> !"0".equals(p.getString("parent_id"))).count());
		o.put("is_member", state(id, user));
		return o;
	}

	/** a thread or reply as CarCircleDetilItem / CarReplyInfo2, with its author and the caller's favourite */
	static JSONObject post(JSONObject p, JSONObject user) {
		String id = p.getString("post_id");
		JSONObject author = Store.find("users", "user_id", p.getString("user_id"));
		JSONObject f = Store.find("forums", "forum_id", p.getString("forum_id"));
		JSONObject o = Json.copy(p);
		o.put("username", author.getString("username"));
		o.put("avatar_url", author.getJSONObject("profile").getString("avatar_url"));
		o.put("forum_name", f.getString("name"));
		o.put("radio_id", f.getString("radio_id"));
		o.put("origin_image_url", p.getString("image_url"));
		o.put("replies", "" + all("posts", r -> id.equals(r.getString("parent_id"))).size());
		o.put("favorite", favorite(user, id));
		o.put("uri", Server.url("posts/" + id));
		if (!"0".equals(p.getString("parent_id"))) {
			o.put("topic_id", p.getString("parent_id"));
		}
		return o;
	}

	private static Object forums(Req req) {
		JSONObject user = req.user();
		String radio = req.param("radio_id", "1");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject f : all("forums", f -> radio.equals(f.getString("radio_id")))) {
			list.add(forum(f, user));
		}
		return Json.obj("forums", Json.page(req, list, PAGE));
	}

	/** a club and its threads: sticky first, then by the latest reply */
	private static Object threads(Req req) {
		JSONObject user = req.user();
		JSONObject f = found("forums", "forum_id", req.var("id"));
		List<JSONObject> threads = all("posts",
				p -> f.getString("forum_id").equals(p.getString("forum_id")) && "0".equals(p.getString("parent_id")));
		threads.sort(Comparator.comparing((JSONObject p) -> p.getString("sticky"))
				.thenComparing(p -> p.getString("last_reply_date")).reversed());
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : threads) {
			list.add(post(p, user));
		}
		return Json.obj("forum", forum(f, user), "topics", Json.page(req, list, PAGE));
	}

	/** the thread's replies, oldest first; page 1 begins with the thread itself (the reply screen's top row) */
	private static Object replies(Req req) {
		JSONObject user = req.user();
		JSONObject t = found("posts", "post_id", req.var("id"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : all("posts", r -> t.getString("post_id").equals(r.getString("parent_id")))) {
			list.add(post(r, user));
		}
		JSONArray page = Json.page(req, list, PAGE);
		if (req.param("page", "1").equals("1")) {
			page.add(0, post(t, user));
		}
		return Json.obj("posts", page);
	}

	/** a new post by a member of the club: content, image_url, audio_url + audio_time */
	private static JSONObject newPost(Req req, String forumId, String parentId) {
		JSONObject user = req.needUser();
		if (!"2".equals(state(forumId, user))) {
			throw new Fail(403, "not a forum member");
		}
		String image = req.param("image_url", "");
		JSONObject p = Json.obj("post_id", "" + Store.nextId(), "forum_id", forumId, "parent_id", parentId,
				"user_id", user.getString("user_id"), "content", req.param("content", ""), "image_url", image,
				"audio_url", req.param("audio_url", ""), "audio_time", req.param("audio_time", "0"),
				"created", Json.now(), "last_reply_date", Json.now(), "last_reply_user", "", "sticky", "0", "flags", "0");
		if (!image.isEmpty()) {
			p.put("image_size", Files.imageSize(image));
		}
		Store.list("posts").add(p);
		return post(p, user);
	}

	private static Object postThread(Req req) {
		return newPost(req, found("forums", "forum_id", req.var("id")).getString("forum_id"), "0");
	}

	private static Object reply(Req req) {
		JSONObject t = found("posts", "post_id", req.var("id"));
		JSONObject r = newPost(req, t.getString("forum_id"), t.getString("post_id"));
		t.put("last_reply_date", r.getString("created"));
		t.put("last_reply_user", r.getString("username"));
		return r;
	}

	/** the author deletes a thread (with its replies) or a reply */
	private static Object delete(Req req) {
		JSONObject user = req.needUser();
		JSONObject p = found("posts", "post_id", req.var("id"));
		if (!p.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(403, "not your post");
		}
		Store.list("posts").removeIf(o -> o == p || p.getString("post_id").equals(((JSONObject) o).getString("parent_id")));
		return Json.obj();
	}

	/** a user's threads, newest first */
	private static Object userThreads(Req req) {
		JSONObject user = req.user();
		List<JSONObject> threads = all("posts",
				p -> req.var("id").equals(p.getString("user_id")) && "0".equals(p.getString("parent_id")));
		threads.sort(Comparator.comparing((JSONObject p) -> p.getString("created")).reversed());
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : threads) {
			list.add(post(p, user));
		}
		return Json.obj("posts", Json.page(req, list, PAGE));
	}

	/** members first (the club's own order), then waiting requests (status "0") */
	private static Object members(Req req) {
		String id = found("forums", "forum_id", req.var("id")).getString("forum_id");
		List<JSONObject> list = new ArrayList<>();
		for (String status : new String[] { "1", "0" }) {
			for (JSONObject m : all("forum_members",
					m -> id.equals(m.getString("forum_id")) && status.equals(m.getString("status")))) {
				JSONObject u = Store.find("users", "user_id", m.getString("user_id"));
				list.add(Json.obj("user_id", u.getString("user_id"), "username", u.getString("username"),
						"avatar_url", u.getJSONObject("profile").getString("avatar_url"), "role", m.getString("role"),
						"status", status, "joined", m.getString("joined")));
			}
		}
		return Json.obj("members", Json.page(req, list, PAGE));
	}

	/** a membership request; the profile must be filled first, and one request per club */
	private static Object apply(Req req) {
		JSONObject user = req.needUser();
		String id = found("forums", "forum_id", req.var("id")).getString("forum_id");
		if (membership(id, user.getString("user_id")) != null) {
			throw new Fail(400, "duplicated forum member request ");
		}
		if (!"1".equals(user.getString("user_info_filled"))) {
			throw new Fail(400, "user profile must be filled out completely");
		}
		Store.list("forum_members").add(Json.obj("forum_id", id, "user_id", user.getString("user_id"),
				"status", "0", "role", "", "joined", Json.now()));
		return Json.obj();
	}

	private static Object logo(Req req) throws Exception {
		try (InputStream in = Clubs.class.getResourceAsStream("/backend/forum-logos/" + req.var("name"))) {
			if (in == null) {
				throw new Fail(404, "not found");
			}
			return new Server.Raw("image/png", in.readAllBytes());
		}
	}

	/** SetMyInfoActivity's form: name, gender, birth_date (y-m-d), phone, car_no, car_brand, address */
	private static Object profile(Req req) {
		JSONObject user = req.needUser();
		JSONObject profile = user.getJSONObject("profile");
		JSONObject holder = Store.find("users", "username", req.param("name", ""));
		if (holder != null && !holder.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(409, "duplicated username");
		}
		if (!req.param("name", "").isEmpty()) {
			user.put("username", req.param("name", "")); // 资料里的昵称即用户名
		}
		boolean filled = true;
		for (String field : PROFILE) {
			profile.put(field, req.param(field, ""));
			filled &= !req.param(field, "").isEmpty();
		}
		String birth = req.param("birth_date", "");
		String[] ymd = birth.split("-");
		profile.put("birth_date_string", birth);
		profile.put("birth_date", ymd.length == 3 ? Json.obj("year", ymd[0], "month", ymd[1], "day", ymd[2]) : null);
		filled &= ymd.length == 3 && !birth.equals("0000-00-00");
		user.put("user_info_filled", filled ? "1" : "0");
		return Json.copy(profile);
	}
}
