package cn.teltebex.wenling.http_helper;

import android.content.Context;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.info.AccessToken;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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

/**
 * 文领服务器接口，都在 doInBackground 中调用。
 * 返回值：成功为 "999" + 服务器返回的 JSON；网络错误为 ""；其他为服务器的 error 文字或状态码(如 "401")。
 */
public class YouLe {

	private static final String BOUNDARY = "----YouLeFormBoundary";
	private static final int TIMEOUT = 15000;

	public static class Response {
		public int code;
		public String body;
	}

	/** path 相对于 api_base_url；参数按表单编码(GET、DELETE 放在地址后)；已登录时带上令牌 */
	public static Response request(Context ctx, String method, String path, Map<String, String> params) {
		Response r = new Response();
		try {
			String form = encode(params);
			boolean inUrl = "GET".equals(method) || "DELETE".equals(method);
			String url = ctx.getString(R.string.api_base_url) + path;
			if (inUrl && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			HttpURLConnection conn = open(url, method);
			if (!inUrl) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			read(conn, r);
		} catch (IOException e) {
			r.code = -1;
			r.body = "";
		}
		return r;
	}

	/** multipart/form-data 上传一个文件和若干字段 */
	public static Response upload(Context ctx, String path, Map<String, String> params, String fileField, File file) {
		Response r = new Response();
		try {
			HttpURLConnection conn = open(ctx.getString(R.string.api_base_url) + path, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getValue() != null) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			read(conn, r);
		} catch (IOException e) {
			r.code = -1;
			r.body = "";
		}
		return r;
	}

	/** 2xx 为 "999" + body；网络错误为 ""；否则为 body 中的 error 文字，没有则为状态码 */
	public static String result(Response r) {
		if (r.code == -1) {
			return "";
		}
		if (r.code >= 200 && r.code < 300) {
			return "999" + r.body;
		}
		try {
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
		if (Utility.mToken != null) {
			conn.setRequestProperty("Authorization", "Bearer " + Utility.mToken.access_token);
		}
		return conn;
	}

	private static void read(HttpURLConnection conn, Response r) throws IOException {
		r.code = conn.getResponseCode();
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
		r.body = bytes.toString("UTF-8");
		conn.disconnect();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static boolean isOk(Response r) {
		return r.code >= 200 && r.code < 300;
	}

	/** 保存登录返回的令牌和用户：{"access_token","refresh_token","expires_in","user":{..}} */
	private static void storeLogin(String body) {
		JSONObject json = JSON.parseObject(body);
		AccessToken token = new AccessToken();
		token.access_token = json.getString("access_token");
		token.refresh_token = json.getString("refresh_token");
		token.expires_in = json.getLongValue("expires_in");
		token.expires_at = System.currentTimeMillis() + token.expires_in * 1000;
		Utility.mSession.storeToken(token);
		if (json.getJSONObject("user") != null) {
			Utility.mSession.storeUser(json.getJSONObject("user"));
		}
		Utility.mToken = token;
	}

	/** 登录：邮箱或手机号 + 密码 */
	public static String loginApp(Context ctx, String email, String password) {
		Response r = request(ctx, "POST", "login", params("account", email, "password", password));
		if (isOk(r)) {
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
			return JSON.parseObject(r.body).getString("uptoken");
		}
		return "-1";
	}

	/** 服务器的 UTC 时间显示为：刚刚、x分钟前、x小时前、MM-dd HH:mm，一年前的为 yyyy-MM-dd */
	public static String formatDate3(String created) {
		if (created == null) {
			return "";
		}
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CHINA);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = utc.parse(created);
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 365 * 24 * 60) {
				return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
			}
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return created;
		}
	}
}
