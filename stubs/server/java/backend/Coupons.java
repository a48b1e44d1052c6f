/*
 * Part of the backend replacement (see Server), standing in for the backend's coupons and merchants: banners,
 * merchant categories, coupons near a place (by distance and category), coupon detail, claiming (stock, one claim
 * per user), a user's coupons with their QR image, and a merchant's page and coupons.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

final class Coupons implements Server.Area {
	static final int PAGE_SIZE = 20;
	/** how far "nearby" reaches */
	static final double NEARBY_METERS = 30000;
	/** a second claim of a coupon the user holds unused / already used */
	static final int ALREADY_RECEIVED = 30093, ALREADY_USED = 30091;
	static final int NO_STOCK = 30092;

	@Override
	public void routes() {
		Server.route("GET", "/banners", Coupons::banners);
		Server.route("GET", "/categories", Coupons::categories);
		Server.route("GET", "/coupons", Coupons::nearby);
		Server.route("GET", "/coupons/{id}", Coupons::detail);
		Server.route("POST", "/coupons/{id}/claim", Coupons::claim);
		Server.route("GET", "/user-coupons/{id}", Coupons::userCoupon);
		Server.route("GET", "/users/{id}/coupons", Coupons::userCoupons);
		Server.route("GET", "/merchants/{id}", Coupons::merchant);
		Server.route("GET", "/merchants/{id}/coupons", Coupons::merchantCoupons);
	}

	/** banners not yet expired; type 1 a picture (banner_url), 2 the daily draw, 3 shake */
	private static Object banners(Req req) {
		JSONArray out = new JSONArray();
		for (Object o : Store.list("banners")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("expire").compareTo(Json.now()) > 0) {
				b = Json.copy(b);
				if (!b.getString("banner_url").isEmpty()) { // the seed's pictures are on this server
					b.put("banner_url", Server.url(b.getString("banner_url")));
				}
				out.add(b);
			}
		}
		return Json.obj("banners", out);
	}

	private static Object categories(Req req) {
		return Json.obj("categories", Store.list("categories"));
	}

	/** valid coupons of merchants near lat/lng (all places when missing), nearest first, of category cid ("0" all) */
	private static Object nearby(Req req) {
		String cid = req.param("cid", "0");
		String lat = req.param("lat", ""), lng = req.param("lng", "");
		boolean here = !lat.isEmpty() && !lng.isEmpty();
		List<JSONObject> found = new ArrayList<>();
		for (Object o : Store.list("coupons")) {
			JSONObject c = (JSONObject) o;
			JSONObject m = Store.find("merchants", "merchant_id", c.getString("merchant_id"));
			if (expired(c) || !cid.equals("0") && !cid.equals(m.getString("category_id"))
					&& !cid.equals(m.getString("sub_category_id"))) {
				continue;
			}
			double meters = here ? meters(Double.parseDouble(lat), Double.parseDouble(lng), m.getJSONArray("location")) : 0;
			if (meters > NEARBY_METERS) {
				continue;
			}
			JSONObject n = coupon(c, m);
			n.put("category_id", m.getIntValue("category_id"));
			n.put("expire_at", c.getString("to_date"));
			n.put("level", c.getString("level"));
			n.put("meters", meters);
			n.put("distance", here ? distanceText(meters) : "");
			found.add(n);
		}
		found.sort(Comparator.comparingDouble(n -> n.getDoubleValue("meters")));
		found.forEach(n -> n.remove("meters"));
		return Json.obj("coupons", Json.page(req, found, PAGE_SIZE));
	}

	/** a coupon as the signed-in user sees it (status, and their claim when they have one) */
	private static Object detail(Req req) {
		JSONObject c = delivery(req.var("id"));
		JSONObject user = req.user();
		return theCoupon(c, user, user == null ? null : held(user, c));
	}

	private static Object claim(Req req) {
		JSONObject user = req.needUser();
		JSONObject uc = give(user, req.var("id"));
		return theCoupon(delivery(uc.getString("delivery_id")), user, uc);
	}

	/**
	 * Gives the user one of the coupon (a claim, or a prize): one per user, while stock lasts.
	 * Returns the new user coupon {uc_id, user_id, delivery_id, pull_at, used, used_date, qr_code}.
	 */
	static synchronized JSONObject give(JSONObject user, String deliveryId) {
		JSONObject c = delivery(deliveryId);
		JSONObject had = held(user, c);
		if (had != null) {
			throw had.getString("used").equals("1") ? Fail.code(400, ALREADY_USED, "优惠券已使用过")
					: Fail.code(400, ALREADY_RECEIVED, "已领取过此优惠券");
		}
		if (remains(c) <= 0) {
			throw Fail.code(400, NO_STOCK, "优惠券已领完");
		}
		String ucId = "" + Store.nextId();
		String code = String.format("%s%06d", c.getString("delivery_id"), ThreadLocalRandom.current().nextInt(1000000));
		JSONObject uc = Json.obj("uc_id", ucId, "user_id", user.getString("user_id"),
				"delivery_id", c.getString("delivery_id"), "pull_at", Json.now(), "used", "0", "used_date", "",
				"qr_code", Files.save("qr/" + code + ".png", qrImage(code)));
		Store.list("user_coupons").add(uc);
		return uc;
	}

	/** one of the signed-in user's own coupons */
	private static Object userCoupon(Req req) {
		JSONObject user = req.needUser();
		JSONObject uc = Store.find("user_coupons", "uc_id", req.var("id"));
		if (uc == null || !uc.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(404, "coupon not found");
		}
		return theCoupon(delivery(uc.getString("delivery_id")), user, uc);
	}

	/** the signed-in user's own coupons, newest first: show 1 not used, 2 used */
	private static Object userCoupons(Req req) {
		JSONObject user = req.needUser();
		if (!req.var("id").equals(user.getString("user_id"))) {
			throw new Fail(403, "forbidden");
		}
		String used = req.param("show", "1").equals("2") ? "1" : "0";
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = Store.list("user_coupons");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject uc = all.getJSONObject(i);
			if (uc.getString("user_id").equals(user.getString("user_id")) && uc.getString("used").equals(used)) {
				JSONObject item = theCoupon(delivery(uc.getString("delivery_id")), user, uc);
				item.put("uc_id", uc.getString("uc_id"));
				item.put("user_id", uc.getString("user_id"));
				found.add(item);
			}
		}
		return Json.obj("coupons", Json.page(req, found, PAGE_SIZE));
	}

	private static Object merchant(Req req) {
		JSONObject out = Json.copy(merchant(req.var("id")));
		out.remove("sub_category_id");
		out.put("distance", "");
		return out;
	}

	/** a merchant's coupons, with their counts (GET me/merchant/coupons: the signed-in merchant's) */
	static Object merchantCoupons(Req req) {
		JSONObject m = req.var("id") == null ? MerchantCentre.myMerchant(req) : merchant(req.var("id"));
		JSONObject user = req.user();
		List<JSONObject> found = new ArrayList<>();
		for (Object o : Store.list("coupons")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("merchant_id").equals(m.getString("merchant_id"))) {
				JSONObject item = coupon(c, m);
				item.put("used", used(c));
				item.put("is_merchant", isOwner(user, m) ? "1" : "0");
				found.add(item);
			}
		}
		return Json.obj("coupons", Json.page(req, found, PAGE_SIZE));
	}

	private static JSONObject delivery(String id) {
		JSONObject c = Store.find("coupons", "delivery_id", id);
		if (c == null) {
			throw new Fail(404, "coupon not found");
		}
		return c;
	}

	private static JSONObject merchant(String id) {
		JSONObject m = Store.find("merchants", "merchant_id", id);
		if (m == null) {
			throw new Fail(404, "merchant not found");
		}
		return m;
	}

	/** the user's claim of this coupon, or null */
	private static JSONObject held(JSONObject user, JSONObject c) {
		for (Object o : Store.list("user_coupons")) {
			JSONObject uc = (JSONObject) o;
			if (uc.getString("user_id").equals(user.getString("user_id"))
					&& uc.getString("delivery_id").equals(c.getString("delivery_id"))) {
				return uc;
			}
		}
		return null;
	}

	private static int gotten(JSONObject c) {
		int n = 0;
		for (Object o : Store.list("user_coupons")) {
			n += ((JSONObject) o).getString("delivery_id").equals(c.getString("delivery_id")) ? 1 : 0;
		}
		return n;
	}

	private static int used(JSONObject c) {
		int n = 0;
		for (Object o : Store.list("user_coupons")) {
			JSONObject uc = (JSONObject) o;
			n += uc.getString("delivery_id").equals(c.getString("delivery_id")) && uc.getString("used").equals("1") ? 1 : 0;
		}
		return n;
	}

	private static int remains(JSONObject c) {
		return c.getIntValue("total") - gotten(c);
	}

	/** to_date (yyyy-MM-dd) is past by the server's clock */
	private static boolean expired(JSONObject c) {
		String today = Instant.ofEpochMilli(Store.now()).atZone(ZoneOffset.UTC).toLocalDate().toString();
		return today.compareTo(c.getString("to_date")) > 0;
	}

	private static boolean isOwner(JSONObject user, JSONObject m) {
		return user != null && user.getString("user_id").equals(m.getString("user_id"));
	}

	/** the fields every coupon answer shares: the coupon, its merchant and its counts */
	private static JSONObject coupon(JSONObject c, JSONObject m) {
		JSONObject o = Json.obj("delivery_id", c.getString("delivery_id"), "coupon_id", c.getString("coupon_id"),
				"radio_id", c.getString("radio_id"), "name", c.getString("name"), "summary", c.getString("summary"),
				"image_url", c.getString("image_url"), "from_date", c.getString("from_date"),
				"to_date", c.getString("to_date"), "total", c.getString("total"), "remains", "" + remains(c),
				"gotten", "" + gotten(c), "merchant_id", m.getString("merchant_id"), "merchant_name", m.getString("name"),
				"phone", m.getString("phone"), "address", m.getString("address"));
		o.put("location", m.getJSONArray("location"));
		return o;
	}

	/**
	 * TheCoupon: status 1 不可领取 (none left), 2 can claim, 3 claimed and usable, 4 expired, 5 used; is_merchant "1"
	 * when the user owns the coupon's merchant (who sees the counts).
	 */
	private static JSONObject theCoupon(JSONObject c, JSONObject user, JSONObject uc) {
		JSONObject m = merchant(c.getString("merchant_id"));
		JSONObject o = coupon(c, m);
		String status;
		if (uc != null) {
			status = uc.getString("used").equals("1") ? "5" : expired(c) ? "4" : "3";
			o.put("pull_at", uc.getString("pull_at"));
			o.put("used_date", uc.getString("used_date"));
			o.put("qr_code", uc.getString("qr_code"));
		} else {
			status = expired(c) ? "4" : remains(c) <= 0 ? "1" : "2";
		}
		o.put("status", status);
		o.put("used", "" + used(c));
		o.put("is_merchant", isOwner(user, m) ? "1" : "0");
		return o;
	}

	/** great-circle distance in metres from lat/lng to a location [lng, lat] (a merchant's, a road report's) */
	static double meters(double lat, double lng, JSONArray location) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(location.getDoubleValue(1));
		double dp = p2 - p1, dl = Math.toRadians(location.getDoubleValue(0) - lng);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String distanceText(double meters) {
		return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.ROOT, "%.1fkm", meters / 1000);
	}

	/** the QR code the merchant scans: the coupon's code */
	private static byte[] qrImage(String code) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					img.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
