/*
 * Part of the backend replacement (see Server): JSON, paging and time helpers for the area handlers.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class Json {
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
			.withZone(ZoneOffset.UTC);

	/** obj("a", 1, "b", "x") = {"a":1,"b":"x"} */
	public static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/** a deep copy, e.g. to answer with a stored object minus some fields */
	public static JSONObject copy(JSONObject o) {
		return JSON.parseObject(o.toJSONString());
	}

	/** the page'th part (req's "page", from 1; 0 counts as 1) of the list, size items */
	public static JSONArray page(Req req, List<?> list, int size) {
		int from = Math.min(list.size(), (Math.max(1, Integer.parseInt(req.param("page", "1"))) - 1) * size);
		return new JSONArray(new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
	}

	/** UTC time as the app reads it: 2014-05-01T08:30:00Z */
	public static String time(long millis) {
		return UTC.format(Instant.ofEpochMilli(millis));
	}

	/** the store's current time, formatted */
	public static String now() {
		return time(Store.now());
	}
}
