/*
 * Part of the backend replacement (see Server): one request, with its form, query and multipart fields,
 * uploaded files, path variables and the signed-in user (from "Authorization: Bearer <access_token>").
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Req {
	public final String method;
	public final String path;
	/** query, form and multipart text fields */
	public final Map<String, String> params = new HashMap<>();
	/** multipart file fields */
	public final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> vars;
	private final String token;

	Req(HttpExchange ex, Map<String, String> vars) throws IOException {
		this.method = ex.getRequestMethod();
		this.path = ex.getRequestURI().getPath();
		this.vars = vars;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		this.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** a field, or null */
	public String param(String name) {
		return params.get(name);
	}

	/** a field, or the default when missing or empty */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	/** a path variable of the route pattern */
	public String var(String name) {
		return vars.get(name);
	}

	/** the signed-in user (stored object), or null */
	public JSONObject user() {
		return Accounts.userByToken(token);
	}

	/** the signed-in user; 401 when the token is missing, unknown or expired */
	public JSONObject needUser() {
		JSONObject user = user();
		if (user == null) {
			throw new Fail(401, Json.obj("error_description", "请先登录"));
		}
		return user;
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the boundary and its CRLF ("--" after the last one)
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // minus the CRLF before the boundary
			int n = headers.indexOf("name=\"") + 6;
			String name = headers.substring(n, headers.indexOf('"', n));
			if (headers.contains("filename=")) {
				files.put(name, content);
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
