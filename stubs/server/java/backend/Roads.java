/*
 * Part of the backend replacement (see Server), standing in for the backend's road-condition reports (tracks):
 * the reports within a radius of a place, newest first, paged; publishing one (kind: mark 1 堵, 8 挤, 7 畅) with
 * text, place, and the photo and voice note uploaded before.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Roads implements Server.Area {
	static final int PAGE_SIZE = 20;

	@Override
	public void routes() {
		Server.route("GET", "/roads", Roads::list);
		Server.route("POST", "/roads", Roads::publish);
	}

	/** {"tracks":[..]}: reports within radius metres (0: all), newest first, each with its distance */
	private static Object list(Req req) {
		double lat = Double.parseDouble(req.param("lat", "0"));
		double lng = Double.parseDouble(req.param("lng", "0"));
		double radius = Double.parseDouble(req.param("radius", "0"));
		List<JSONObject> near = new ArrayList<>();
		for (int i = 0; i < Store.list("roads").size(); i++) {
			JSONObject road = Store.list("roads").getJSONObject(i);
			double d = Coupons.meters(lat, lng, road.getJSONArray("location"));
			if (radius <= 0 || d <= radius) {
				near.add(answer(road, d));
			}
		}
		near.sort((a, b) -> a.getString("created").equals(b.getString("created"))
				? b.getIntValue("track_id") - a.getIntValue("track_id")
				: b.getString("created").compareTo(a.getString("created")));
		return Json.obj("tracks", Json.page(req, near, Integer.parseInt(req.param("size", "" + PAGE_SIZE))));
	}

	private static Object publish(Req req) {
		JSONObject user = req.needUser();
		int mark = Integer.parseInt(req.param("mark", "0"));
		if (mark != 1 && mark != 7 && mark != 8) {
			throw new Fail(400, "invalid mark");
		}
		JSONArray location = new JSONArray();
		location.add(Double.parseDouble(req.param("lng", "0")));
		location.add(Double.parseDouble(req.param("lat", "0")));
		JSONObject road = Json.obj("track_id", "" + Store.nextId(), "user_id", user.getString("user_id"),
				"radio_id", req.param("radio_id", "1"), "mark", mark, "text", req.param("text", ""),
				"place", req.param("place", ""), "image_url", req.param("image_url", ""),
				"audio_url", req.param("audio_url", ""), "audio_time", req.param("audio_time", "0"),
				"created", Json.now(), "location", location);
		// the list sizes the thumbnail from the photo's width and height
		JSONArray size = Files.imageSize(road.getString("image_url"));
		if (size.getIntValue(0) > 0) {
			road.put("width", size.get(0));
			road.put("height", size.get(1));
		}
		Store.list("roads").add(road);
		return answer(road, 0);
	}

	/** a stored report as the app reads it (RoadTracks): with its author's name and avatar and the distance */
	private static JSONObject answer(JSONObject road, double distance) {
		JSONObject t = Json.copy(road);
		JSONObject user = Store.find("users", "user_id", road.getString("user_id"));
		t.put("username", user.getString("username"));
		t.put("avatar_url", user.getJSONObject("profile").getString("avatar_url"));
		t.put("distance", String.format(Locale.ROOT, "%.1f", distance));
		return t;
	}
}
