/*
 * Part of the backend replacement (see Server), standing in for the backend's settings calls: the signed-in
 * user's taxi driver application (one per user, "0" until verified) and feedback on the app.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

final class Settings implements Server.Area {
	private static final String[] TAXI = { "name", "phone", "license", "company", "plate_number" };

	@Override
	public void routes() {
		Server.route("GET", "/me/taxi", Settings::taxi);
		Server.route("POST", "/me/taxi", Settings::applyTaxi);
		Server.route("POST", "/feedback", Settings::feedback);
	}

	private static Object taxi(Req req) {
		JSONObject taxi = Store.find("taxis", "user_id", req.needUser().getString("user_id"));
		if (taxi == null) {
			throw new Fail(404, "taxi not found");
		}
		return taxi;
	}

	private static Object applyTaxi(Req req) {
		String userId = req.needUser().getString("user_id");
		if (Store.find("taxis", "user_id", userId) != null) {
			throw new Fail(400, "taxi already applied");
		}
		JSONObject taxi = Json.obj("taxi_id", "" + Store.nextId(), "user_id", userId,
				"radio_id", req.param("radio_id", "1"), "city", "温岭", "verified", "0", "created", Json.now());
		for (String field : TAXI) {
			if (req.param(field, "").trim().isEmpty()) {
				throw new Fail(400, "taxi info required");
			}
			taxi.put(field, req.param(field).trim());
		}
		Store.list("taxis").add(taxi);
		return taxi;
	}

	private static Object feedback(Req req) {
		JSONObject user = req.needUser();
		String content = req.param("content", "").trim();
		if (content.isEmpty()) {
			throw new Fail(400, "content required");
		}
		Store.list("feedback").add(Json.obj("feedback_id", "" + Store.nextId(), "user_id", user.getString("user_id"),
				"content", content, "created", Json.now()));
		return Json.obj();
	}
}
