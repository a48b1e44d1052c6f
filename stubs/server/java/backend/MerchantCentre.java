/*
 * Part of the backend replacement (see Server), standing in for the backend's merchant applications (one per
 * user unless refused) and the merchant centre's own coupons.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

final class MerchantCentre implements Server.Area {
	/** application status, as MemberStaus.merchant_status: 1 approved, 2 under review, 3 refused */
	static final int PENDING = 2, REFUSED = 3;

	@Override
	public void routes() {
		Server.route("POST", "/merchants", MerchantCentre::apply);
		Server.route("GET", "/me/merchant/coupons", Coupons::merchantCoupons);
	}

	/** the user's latest merchant application, or null */
	static JSONObject applicationOf(JSONObject user) {
		JSONObject latest = null;
		for (int i = 0; i < Store.list("merchant_applications").size(); i++) {
			JSONObject a = Store.list("merchant_applications").getJSONObject(i);
			if (user.getString("user_id").equals(a.getString("user_id"))) {
				latest = a;
			}
		}
		return latest;
	}

	/** the signed-in user's shop; 403 for users who are no merchant */
	static JSONObject myMerchant(Req req) {
		JSONObject m = Store.find("merchants", "user_id", req.needUser().getString("user_id"));
		if (m == null) {
			throw new Fail(403, "not a merchant");
		}
		return m;
	}

	private static Object apply(Req req) {
		JSONObject user = req.needUser();
		JSONObject last = applicationOf(user);
		if (last != null && last.getIntValue("status") != REFUSED) {
			throw new Fail(409, "already applied");
		}
		JSONObject a = Json.obj("application_id", "" + Store.nextId(), "user_id", user.getString("user_id"),
				"status", PENDING, "summary", "申请已提交，请等待电台审核", "created", Json.now());
		for (String key : new String[] { "name", "hotline", "principal", "phone", "license", "cid", "category",
				"address", "lat", "lng", "logo_url", "license_url", "id_card_url" }) {
			if (req.param(key, "").isEmpty()) {
				throw new Fail(400, "missing " + key);
			}
			a.put(key, req.param(key));
		}
		Store.list("merchant_applications").add(a);
		return Json.obj();
	}
}
