/*
 * Part of the backend replacement (see Server): JSON and time helpers for the area handlers.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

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

	/** UTC time as the app reads it: 2014-05-01T08:30:00Z */
	public static String time(long millis) {
		return UTC.format(Instant.ofEpochMilli(millis));
	}

	/** the store's current time, formatted */
	public static String now() {
		return time(Store.now());
	}
}
