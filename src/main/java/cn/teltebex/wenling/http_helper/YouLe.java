/*
 * Blocking HTTP client for the app's REST server, built on HttpURLConnection. request and upload
 * open a connection through open, which adds a Bearer header whenever Utility.mToken is set, and
 * read fills a Response with the status and body text; an IOException becomes code -1 with an
 * empty body. Most endpoint methods hand that Response to result, which folds it into one string
 * that the caller tests for the "999" prefix. Login, register, third-party login and token refresh
 * pass the body to storeLogin, and only calls made after it carry the new token. Posts with media
 * first upload each file through putMedia and upFile, then send the returned addresses as form
 * fields.
 */
package cn.teltebex.wenling.http_helper;

import android.content.Context;
import android.text.TextUtils;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.AccessToken;
import cn.teltebex.wenling.managerData.info.ApplyBusiness;
import cn.teltebex.wenling.managerData.info.CarForum;
import cn.teltebex.wenling.managerData.info.CompereInfo;
import cn.teltebex.wenling.managerData.info.MemberStaus;
import cn.teltebex.wenling.managerData.info.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 文领服务器接口，都在 doInBackground 中调用。
 * 返回值：成功为 "999" + 服务器返回的 JSON；网络错误为 ""；其他为服务器的 error 文字或状态码(如 "401")。
 */
public class YouLe {

	/**
	 * Fixed multipart boundary: upload writes it before each part and, with a trailing "--", after
	 * the file, so field values must not contain it.
	 */
	private static final String BOUNDARY = "----YouLeFormBoundary";
	/**
	 * Milliseconds, used for both the connect and the read timeout; a stall past 15 s in either
	 * phase raises an IOException, which becomes code -1.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Raw outcome of one call: code is the HTTP status or -1 after any IOException, and body is
	 * the decoded text, or "" on failure.
	 */
	public static class Response {
		public int code;
		public String body;
	}

	/** path 相对于 api_base_url；参数按表单编码(GET、DELETE 放在地址后)；已登录时带上令牌 */
	public static Response request(Context ctx, String method, String path, Map<String, String> params) {
		Response r = new Response();
		HttpURLConnection conn = null;
		try {
			String form = encode(params);
			// Only GET and DELETE put parameters in the query string. Any other method writes them
			// as a urlencoded body, even when the form is empty.
			boolean inUrl = "GET".equals(method) || "DELETE".equals(method);
			String url = ctx.getString(R.string.api_base_url) + path;
			if (inUrl && form.length() > 0) {
				// Joins with "&" when the path already has a query: path "a?x=1" with form
				// "page=2" gives "a?x=1&page=2".
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = open(url, method);
			if (!inUrl) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// read disconnects after a full read; the catch disconnects when the failure came
			// before or during reading.
			read(conn, r);
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}
			// -1 is the marker that result and the endpoint methods treat as a network failure.
			r.code = -1;
			r.body = "";
		}
		return r;
	}

	/** multipart/form-data 上传一个文件和若干字段 */
	public static Response upload(Context ctx, String path, Map<String, String> params, String fileField, File file) {
		Response r = new Response();
		HttpURLConnection conn = null;
		try {
			conn = open(ctx.getString(R.string.api_base_url) + path, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Null-valued fields are left out, as in encode.
					if (e.getValue() != null) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
			}
			// The file part comes after all fields and uses the local file name unchanged as its
			// filename.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				// The file is streamed in 8 KB chunks instead of being loaded whole into memory.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file bytes, and the trailing "--" closes the multipart
			// body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			read(conn, r);
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}
			r.code = -1;
			r.body = "";
		}
		return r;
	}

	/** 2xx 为 "999" + body；网络错误为 ""；否则为 body 中的 error 文字，没有则为状态码 */
	public static String result(Response r) {
		// Checked first, so a network failure gives "" and is never parsed.
		if (r.code == -1) {
			return "";
		}
		if (r.code >= 200 && r.code < 300) {
			// Example: 201 with body {"id":1} gives "999{"id":1}".
			return "999" + r.body;
		}
		try {
			// Example: 401 with {"error":"bad token"} gives "bad token". A body that is not JSON,
			// or one without an error field, falls through to the status code.
			JSONObject json = JSON.parseObject(r.body);
			if (json != null && json.getString("error") != null) {
				return json.getString("error");
			}
		} catch (Exception e) {
		}
		return "" + r.code;
	}

	/** 参数表：key1, value1, key2, value2 ... */
	public static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The i + 1 bound drops an odd trailing key: params("a","1","b") gives {a=1}.
		// LinkedHashMap keeps argument order, which becomes the field order in the query or body.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Utility.mToken is read when each connection opens, so a token set by storeLogin applies
		// to every request opened after it.
		if (Utility.mToken != null) {
			conn.setRequestProperty("Authorization", "Bearer " + Utility.mToken.access_token);
		}
		return conn;
	}

	private static void read(HttpURLConnection conn, Response r) throws IOException {
		r.code = conn.getResponseCode();
		// Statuses of 400 and above are read from getErrorStream, which can be null; then the body
		// stays "".
		InputStream in = r.code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		// Decoded as UTF-8 whatever charset the response declares.
		r.body = bytes.toString("UTF-8");
		conn.disconnect();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					// Keys and values are URL-encoded as UTF-8, so a space becomes "+". Null
					// values are skipped, not sent as empty.
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static boolean isOk(Response r) {
		// Same test as the code / 100 == 2 checks elsewhere; -1 is never ok.
		return r.code >= 200 && r.code < 300;
	}

	/** 保存登录返回的令牌和用户：{"access_token","refresh_token","expires_in","user":{..}} */
	private static void storeLogin(String body) {
		JSONObject json = JSON.parseObject(body);
		AccessToken token = new AccessToken();
		token.access_token = json.getString("access_token");
		token.refresh_token = json.getString("refresh_token");
		token.expires_in = json.getLongValue("expires_in");
		// Expiry is computed on the device clock: expires_in 7200 gives now + 7,200,000 ms.
		token.expires_at = System.currentTimeMillis() + token.expires_in * 1000;
		// The session copy is saved before Utility.mToken is set, and open reads mToken for the
		// Authorization header on later calls.
		Utility.mSession.storeToken(token);
		// When the body has no user object, storeUser is not called and the stored user is left as
		// it was.
		if (json.getJSONObject("user") != null) {
			Utility.mSession.storeUser(json.getJSONObject("user"));
		}
		Utility.mToken = token;
	}

	/** 登录：邮箱或手机号 + 密码 */
	public static String loginApp(Context ctx, String email, String password) {
		Response r = request(ctx, "POST", "login", params("account", email, "password", password));
		if (isOk(r)) {
			// storeLogin runs only on 2xx, and the caller still gets "999" plus the whole login
			// body.
			storeLogin(r.body);
		}
		return result(r);
	}

	/** 注册并登录，成功返回 "999" + 用户名 */
	public static String register(Context ctx, String email, String username, String password) {
		Response r = request(ctx, "POST", "register",
				params("email", email, "username", username, "password", password));
		if (isOk(r)) {
			storeLogin(r.body);
			// Depends on storeLogin having just stored the response's user object. Success yields
			// the user name rather than the body.
			return "999" + Utility.mSession.getMe().getUserName();
		}
		return result(r);
	}

	/** 第三方平台(微博)登录，失败返回状态码 + ErrorStatus JSON，如 "400{"error_code":20007,...}" */
	public static String ThirdPlate(Context ctx, String platform, String uid, String username) {
		Response r = request(ctx, "POST", "login/third", params("platform", platform, "uid", uid, "username", username));
		if (isOk(r)) {
			storeLogin(r.body);
			return "999" + r.body;
		}
		// Any other status gives the status digits followed by the raw body. Code -1 gives "", as
		// result would.
		return r.code == -1 ? "" : r.code + r.body;
	}

	/** 用 refresh_token 换新的令牌 */
	public static String refreshToken(Context ctx, String refresh_token) {
		Response r = request(ctx, "POST", "token", params("refresh_token", refresh_token));
		if (isOk(r)) {
			storeLogin(r.body);
		}
		return result(r);
	}

	/** 修改密码 */
	public static String changePwd(Context ctx, String oldPwd, String newPwd) {
		return result(request(ctx, "POST", "password", params("old_password", oldPwd, "new_password", newPwd)));
	}

	/** 上传凭证，失败返回 "-1" */
	public static String getUpToken(Context ctx) {
		Response r = request(ctx, "GET", "uptoken", null);
		if (isOk(r)) {
			// Success returns the bare token with no "999" prefix; any other status, network
			// failure included, gives "-1".
			return JSON.parseObject(r.body).getString("uptoken");
		}
		return "-1";
	}

	/** 服务器的 UTC 时间显示为：刚刚、x分钟前、x小时前、MM-dd HH:mm，一年前的为 yyyy-MM-dd */
	public static String formatDate(String created) {
		if (created == null) {
			return "";
		}
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. The literal 'Z'
		// plus the UTC zone makes the parse treat the text as UTC.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CHINA);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = utc.parse(created);
			// Elapsed minutes on the device clock. A time in the future gives a negative count and
			// lands in the first branch.
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				// Hours are truncated: 150 minutes gives "2小时前".
				return minutes / 60 + "小时前";
			} else if (minutes < 365 * 24 * 60) {
				// The output formatters use the device's default time zone.
				return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return created;
		}
	}


	/** 上传本地文件到文件服务器，返回文件地址，失败返回null */
	private static String upFile(Context ctx, String path) {
		File file = new File(path);
		String name = file.getName();
		// The extension is kept after a random UUID: "a.jpg" gives "<uuid>.jpg". With no dot,
		// lastIndexOf is -1, max turns it into 0 and the whole name is appended: "voice" gives
		// "<uuid>voice".
		String key = UUID.randomUUID().toString() + name.substring(Math.max(0, name.lastIndexOf('.')));
		// If getUpToken fails, its "-1" is sent as the token, and the server's answer decides the
		// outcome.
		Response r = upload(ctx, "upload", params("token", getUpToken(ctx), "key", key), "file", file);
		// Integer division makes -1 / 100 equal 0, so network failures also return null.
		if (r.code / 100 != 2) {
			return null;
		}
		// The public address is built from the base URL, "files/" and the key the server echoes
		// back.
		return ctx.getString(R.string.api_base_url) + "files/" + JSON.parseObject(r.body).getString("key");
	}

	/** 上传帖子的图片和声音，地址放入参数；上传失败返回false */
	private static boolean putMedia(Context ctx, Map<String, String> p, String img, String aud, int audTime) {
		// The image is uploaded before the audio. Either upload failing returns false before the
		// post itself is sent.
		if (!TextUtils.isEmpty(img)) {
			String url = upFile(ctx, img);
			if (url == null) {
				return false;
			}
			p.put("image_url", url);
		}
		if (!TextUtils.isEmpty(aud)) {
			String url = upFile(ctx, aud);
			if (url == null) {
				return false;
			}
			p.put("audio_url", url);
			// audio_time is sent only together with an audio file.
			p.put("audio_time", String.valueOf(audTime));
		}
		return true;
	}

	// ---- 路况 ----

	/** 获取附近的路况列表 */
	public static String getInfoList(Context ctx, int distance, double lng, double lat, int page, int size) {
		// distance is sent as "radius"; the numbers are turned into text with String.valueOf.
		return result(request(ctx, "GET", "roads", params("lat", String.valueOf(lat), "lng", String.valueOf(lng),
				"radius", String.valueOf(distance), "page", String.valueOf(page), "size", String.valueOf(size))));
	}

	/** 发布路况（文字、图片、声音） */
	public static String upTrack(Context ctx, int radioId, double lng, double lat, String place, double speed,
			int mark, String aud, int audTime, String img, String txt) {
		Map<String, String> p = params("radio_id", String.valueOf(radioId), "lng", String.valueOf(lng),
				"lat", String.valueOf(lat), "place", place, "speed", String.valueOf(speed),
				"mark", String.valueOf(mark), "text", txt);
		// Returns "" when an upload fails, the same value as a network error on the post.
		return putMedia(ctx, p, img, aud, audTime) ? result(request(ctx, "POST", "roads", p)) : "";
	}

	// ---- 主持人空间 ----

	/** 获取所有主持人空间最新的帖子 */
	public static String getHostTopicNew(int page, Context ctx) {
		return result(request(ctx, "GET", "space-topics", params("page", String.valueOf(page))));
	}

	/** 获取电台的主持人列表 */
	public static String getHostList(Context ctx, int radioId) {
		return result(request(ctx, "GET", "spaces", params("radio_id", String.valueOf(radioId))));
	}

	/** 获取主持人空间信息 */
	public static String getSpaceBySpaceID(Context ctx, String spaceId) {
		// params() is an empty map, so encode adds no query string.
		return result(request(ctx, "GET", "spaces/" + spaceId, params()));
	}

	/** 解析主持人空间信息 */
	public static CompereInfo jsonCompereInfo(String json) {
		return JSON.parseObject(json, CompereInfo.class);
	}

	/** 获取主持人空间的帖子，置顶的在前 */
	public static String getHostTopic(Context ctx, String spaceId, int radioId, int page) {
		return result(request(ctx, "GET", "spaces/" + spaceId + "/topics",
				params("radio_id", String.valueOf(radioId), "page", String.valueOf(page))));
	}

	/** 获取主持人帖子的评论 */
	public static String getHostReply(Context ctx, String topicId, int page) {
		return result(request(ctx, "GET", "space-topics/" + topicId + "/comments", params("page", String.valueOf(page))));
	}

	/** 主持人在自己的空间发帖 */
	public static String postTopic(Context ctx, String txt, String img, String aud, int audTime) {
		Map<String, String> p = params("content", txt);
		return putMedia(ctx, p, img, aud, audTime) ? result(request(ctx, "POST", "space-topics", p)) : "";
	}

	/** 评论主持人的帖子 */
	public static String replyHostTopic(Context ctx, String topicId, String txt, String img, String aud, int audTime) {
		Map<String, String> p = params("content", txt);
		return putMedia(ctx, p, img, aud, audTime)
				? result(request(ctx, "POST", "space-topics/" + topicId + "/comments", p)) : "";
	}

	/** 置顶主持人的帖子 */
	public static String topHostTopicByID(Context ctx, String topicId) {
		// A POST with empty params sends a zero-length form body. DELETE on the same path undoes
		// it.
		return result(request(ctx, "POST", "space-topics/" + topicId + "/top", params()));
	}

	/** 取消置顶主持人的帖子 */
	public static String cancleTopHostTopicByID(Context ctx, String topicId) {
		return result(request(ctx, "DELETE", "space-topics/" + topicId + "/top", params()));
	}

	/** 删除主持人的帖子 */
	public static String deletHostTopicByID(Context ctx, String topicId) {
		return result(request(ctx, "DELETE", "space-topics/" + topicId, params()));
	}

	/** 删除主持人帖子的评论 */
	public static String deletHostTopicComment(Context ctx, String topicId, String commentId) {
		return result(request(ctx, "DELETE", "space-topics/" + topicId + "/comments/" + commentId, params()));
	}

	// ---- 车友圈 ----

	/** 获取电台的车友圈列表 */
	public static String getForumsByPage(Context ctx, int radioId, String page) {
		return result(request(ctx, "GET", "forums", params("radio_id", String.valueOf(radioId), "page", page)));
	}

	/** 获取车友圈信息和帖子 */
	public static String getForumsTopic(Context ctx, String forumId, String page) {
		return result(request(ctx, "GET", "forums/" + forumId + "/posts", params("page", page)));
	}

	/** 解析车友圈帖子，记下我在该圈的状态 */
	public static CarForum jsonForumTopic(String json) {
		CarForum carForum = JSON.parseObject(json, CarForum.class);
		// Stored only when the forum and its is_member are both present. Keyed by forum_id, so
		// each new parse overwrites that forum's entry.
		if (carForum != null && carForum.forum != null && carForum.forum.is_member != null) {
			MyApplication.listCCState.put(carForum.forum.forum_id, carForum.forum.is_member);
		}
		return carForum;
	}

	/** 获取车友圈帖子的回复 */
	public static String getReplyList(Context ctx, String postId, int page) {
		return result(request(ctx, "GET", "posts/" + postId + "/replies", params("page", String.valueOf(page))));
	}

	/** 在车友圈发帖 */
	public static String pubTopic(Context ctx, String forumId, String txt, String img, String aud, int audTime) {
		Map<String, String> p = params("content", txt);
		return putMedia(ctx, p, img, aud, audTime) ? result(request(ctx, "POST", "forums/" + forumId + "/posts", p)) : "";
	}

	/** 回复车友圈的帖子 */
	public static String replyTopic(Context ctx, String postId, String txt, String img, String aud, int audTime) {
		Map<String, String> p = params("content", txt);
		return putMedia(ctx, p, img, aud, audTime) ? result(request(ctx, "POST", "posts/" + postId + "/replies", p)) : "";
	}

	/** 申请加入车友圈 */
	public static String applyCarCircle(Context ctx, String forumId) {
		return result(request(ctx, "POST", "forums/" + forumId + "/members", params()));
	}

	/** 获取车友圈成员 */
	public static String getCarMember(Context ctx, String forumId, int page) {
		return result(request(ctx, "GET", "forums/" + forumId + "/members", params("page", String.valueOf(page))));
	}

	/** 获取用户在车友圈发过的帖子 */
	public static String getPublishCarFormHistory(Context ctx, int page, String userId) {
		return result(request(ctx, "GET", "users/" + userId + "/posts", params("page", String.valueOf(page))));
	}

	/** 删除车友圈的帖子 */
	public static String delettCarCircleTopic(Context ctx, String postId) {
		return result(request(ctx, "DELETE", "posts/" + postId, params()));
	}

	// ---- 互动话题 ----

	/** 获取互动话题列表 */
	public static String getHot(Context ctx, int page) {
		return result(request(ctx, "GET", "hot-topics", params("page", String.valueOf(page))));
	}

	/** 获取互动话题的评论 */
	public static String getHotComment(Context ctx, String topicId, int page) {
		return result(request(ctx, "GET", "hot-topics/" + topicId + "/comments", params("page", String.valueOf(page))));
	}

	/** 评论互动话题 */
	public static String hotComment(Context ctx, String topicId, String txt, String img, String aud, int audTime) {
		Map<String, String> p = params("content", txt);
		return putMedia(ctx, p, img, aud, audTime)
				? result(request(ctx, "POST", "hot-topics/" + topicId + "/comments", p)) : "";
	}

	/** 删除互动话题 */
	public static String deleteHotTopic(Context ctx, String topicId) {
		return result(request(ctx, "DELETE", "hot-topics/" + topicId, params()));
	}

	/** 删除互动话题的评论 */
	public static String deleteHotTopicComment(Context ctx, String topicId, String commentId) {
		return result(request(ctx, "DELETE", "hot-topics/" + topicId + "/comments/" + commentId, params()));
	}

	// ---- 收藏 ----

	/** 收藏或取消收藏（类型 2车友圈 6互动话题 7主持人空间） */
	public static String postFAV(Context ctx, String id, String type) {
		return result(request(ctx, "POST", "favorites", params("type", type, "id", id)));
	}

	/** 获取我的收藏 */
	public static String getMyFavByTypeId(Context ctx, String type, String page) {
		return result(request(ctx, "GET", "favorites", params("type", type, "page", page)));
	}

	// ---- 优惠券和商家 ----

	/** 获取广告图 */
	public static String getBanners(Context ctx) {
		return result(request(ctx, "GET", "banners", params()));
	}

	/** 获取商家的全部分类 */
	public static String getCategoriesAll(Context ctx) {
		return result(request(ctx, "GET", "categories", params()));
	}

	/** 获取附近的优惠券 */
	public static String getNearByMerchant(Context ctx, String page, String lat, String lng, String cid) {
		// A null cid, lat or lng is simply left out of the query by encode.
		return result(request(ctx, "GET", "coupons", params("lat", lat, "lng", lng, "page", page, "cid", cid)));
	}

	/** 按优惠券ID获取优惠券详细信息 */
	public static String getCouponsDetailByID(Context ctx, String couponId) {
		return result(request(ctx, "GET", "coupons/" + couponId, params()));
	}

	/** 按领取记录ID获取优惠券详细信息 */
	public static String getCouponsDetailByUCID(Context ctx, String ucId) {
		return result(request(ctx, "GET", "user-coupons/" + ucId, params()));
	}

	/** 领取优惠券，失败返回服务器的错误JSON */
	public static String receiveCoupon(Context ctx, String deliveryId) {
		Response r = request(ctx, "POST", "coupons/" + deliveryId + "/claim", params());
		// Success is passed through result for the "999" prefix. Anything else returns the raw
		// error body, or "{}" when the body is empty, which covers a network failure, since its
		// body is "".
		if (r.code / 100 == 2) {
			return result(r);
		}
		return TextUtils.isEmpty(r.body) ? "{}" : r.body;
	}

	/** 获取我的优惠券（show 1未使用 2已使用），失败返回null */
	public static String getUserCoupons(Context ctx, String userId, String page, String show) {
		String s = result(request(ctx, "GET", "users/" + userId + "/coupons", params("page", page, "show", show)));
		// Any result without the prefix (error text, status code or "") becomes null.
		return s.startsWith("999") ? s : null;
	}

	/** 获取商家详细信息 */
	public static String getMerchantDetailByID(Context ctx, String merchantId) {
		return result(request(ctx, "GET", "merchants/" + merchantId, params()));
	}

	/** 获取商家的优惠券 */
	public static String getMerchantCouponListDetailByID(Context ctx, String merchantId, String page) {
		return result(request(ctx, "GET", "merchants/" + merchantId + "/coupons", params("page", page)));
	}

	/** 获取我（商家）发布的优惠券 */
	public static String getMyMerchantCouponDetailByID(Context ctx, String page) {
		return result(request(ctx, "GET", "me/merchant/coupons", params("page", page)));
	}

	/** 申请成为商家 */
	public static String applyShop(Context ctx, ApplyBusiness a, LatLng latLng) {
		return result(request(ctx, "POST", "merchants", params("name", a.text_shop_name, "hotline", a.text_shop_hotline,
				"principal", a.text_shop_principal, "phone", a.text_shop_tel, "license", a.text_shop_icense,
				"cid", a.cid, "category", a.text_shop_class, "address", a.text_shop_address,
				"lat", latLng == null ? null : String.valueOf(latLng.latitude),
				"lng", latLng == null ? null : String.valueOf(latLng.longitude),
				"logo_url", a.img_add_business_logo, "license_url", a.img_add_business_license,
				"id_card_url", a.img_add_identity_card)));
	}

	// ---- 抽奖 ----

	/** 获取当前的抽奖活动（type 0天天抽奖 3摇一摇） */
	public static String getLotteroes(Context ctx, String type) {
		return result(request(ctx, "GET", "lotteries/current", params("type", type)));
	}

	/** 抽奖，失败返回状态码加服务器的错误JSON */
	public static String getLotteroesWin(Context ctx, String lotteryId) {
		Response r = request(ctx, "POST", "lotteries/" + lotteryId + "/draws", params());
		// Network failure still goes through result and gives "". Another status gives, for
		// example, "403" followed by the error JSON.
		return r.code / 100 == 2 || r.code == -1 ? result(r) : r.code + r.body;
	}

	/** 获取抽奖活动最近的中奖信息 */
	public static String getHaveWinningPeople(Context ctx, String lotteryId) {
		return result(request(ctx, "GET", "lotteries/" + lotteryId + "/winners", params()));
	}

	/** 获取兑换奖品页面的地址（不联网） */
	public static String getPrizeUrl(Context ctx) {
		// Built locally from the base URL and the session's stored token, so a token must already
		// be stored.
		return ctx.getString(R.string.api_base_url) + "prize?access_token=" + Utility.mSession.getToken().access_token;
	}

	/** 领取抽奖得到的贡献值 */
	public static String getPrizePoint(Context ctx, String pointId) {
		return result(request(ctx, "POST", "points/" + pointId, params()));
	}

	// ---- 我的资料 ----

	/** 获取我的资料 */
	public static String getMeInfo(Context ctx) {
		return result(request(ctx, "GET", "me", params()));
	}

	/** 解析我的资料，存入会话，并记下商家状态 */
	public static UserInfo jsonMeInfo(String json) {
		UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
		// The same JSON is parsed three times: into the returned UserInfo, into the static
		// memberStaus, and as a raw object into the session.
		MyApplication.memberStaus = JSON.parseObject(json, MemberStaus.class);
		Utility.mSession.storeUser(JSON.parseObject(json));
		return userInfo;
	}

	/** 修改我的资料 */
	public static String setMeCircle(Context ctx, String name, String gender, String birthday, String phone,
			String carNo, String carBrand, String address, String job) {
		return result(request(ctx, "POST", "me/profile", params("name", name, "gender", gender,
				"birth_date", birthday, "phone", phone, "car_no", carNo, "car_brand", carBrand,
				"address", address, "job", job)));
	}

	/** 上传头像，返回新头像地址，失败返回"" */
	public static String upAvatar(Context ctx, String path) {
		Response r = upload(ctx, "me/avatar", params(), "file", new File(path));
		// Returns the bare URL with no "999" prefix, and "" on any non-2xx status or network
		// failure.
		return r.code / 100 == 2 ? JSON.parseObject(r.body).getString("avatar_url") : "";
	}

	/** 上传封面，返回新封面地址，失败返回"" */
	public static String upCover(Context ctx, String path) {
		Response r = upload(ctx, "me/cover", params(), "file", new File(path));
		return r.code / 100 == 2 ? JSON.parseObject(r.body).getString("cover_url") : "";
	}

	/** 获取其他用户的资料 */
	public static String getUserInfo(Context ctx, String userId) {
		return result(request(ctx, "GET", "users/" + userId, params()));
	}

	// ---- 系统消息 ----

	/** 获取系统消息，返回服务器的JSON，失败返回"" */
	public static String getSysMsg(int page) {
		// Uses MyApplication.mContext, since no Context is passed in. The body is returned without
		// the "999" prefix.
		Response r = request(MyApplication.mContext, "GET", "messages", params("page", String.valueOf(page)));
		return r.code / 100 == 2 ? r.body : "";
	}

	/** 把系统消息全部设为已读 */
	public static String setMsgRead(Context ctx) {
		return result(request(ctx, "POST", "messages/read", params()));
	}

	/** 删除系统消息 */
	public static String delMesg(Context ctx, String msgId) {
		return result(request(ctx, "DELETE", "messages/" + msgId, params()));
	}

	// ---- 设置 ----

	/** 申请出租车司机认证 */
	public static String applyTaxi(Context ctx, String radioId, String name, String phone, String license,
			String company, String plateNumber) {
		return result(request(ctx, "POST", "me/taxi", params("radio_id", radioId, "name", name, "phone", phone,
				"license", license, "company", company, "plate_number", plateNumber)));
	}

	/** 获取我的出租车认证信息 */
	public static String getTaxiInfo(Context ctx) {
		return result(request(ctx, "GET", "me/taxi", params()));
	}

	/** 提交意见反馈 */
	public static String feedBack(Context ctx, String content) {
		return result(request(ctx, "POST", "feedback", params("content", content)));
	}
}
