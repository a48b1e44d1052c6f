/*
 * Part of the backend replacement (see Server): the in-memory data, loaded from /backend/seed.json at start and
 * on reset. Sections are JSON arrays (users, ...) or objects (tokens, ...) changed in place by the areas.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Store {
	/** the seed's sections and whatever the areas add */
	public static JSONObject data;
	/** uploaded files by key */
	public static final Map<String, byte[]> files = new HashMap<>();
	private static long clockOffset;
	private static int lastId;

	public static synchronized void reset() {
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.clear();
		clockOffset = 0;
		lastId = 1000;
	}

	/** an array section, created when missing */
	public static JSONArray list(String section) {
		JSONArray list = data.getJSONArray(section);
		if (list == null) {
			list = new JSONArray();
			data.put(section, list);
		}
		return list;
	}

	/** an object section (a map by key), created when missing */
	public static JSONObject map(String section) {
		JSONObject map = data.getJSONObject(section);
		if (map == null) {
			map = new JSONObject();
			data.put(section, map);
		}
		return map;
	}

	/** the first element of a section whose field equals the value (compared as text), or null */
	public static JSONObject find(String section, String field, Object value) {
		for (int i = 0; i < list(section).size(); i++) {
			JSONObject o = list(section).getJSONObject(i);
			if (value != null && String.valueOf(value).equals(o.getString(field))) {
				return o;
			}
		}
		return null;
	}

	/** a new id, above every id of the seed */
	public static synchronized int nextId() {
		return ++lastId;
	}

	/** the server's clock (milliseconds), which tests may move on */
	public static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** lets time pass for the server, e.g. until tokens expire */
	public static synchronized void advance(long seconds) {
		clockOffset += seconds * 1000;
	}
}
