/*
 * Part of the backend replacement (see Server), standing in for the backend's lotteries: the current lottery of a
 * kind ("0" daily draw, "3" shake) with its daily hours and prizes, draws limited per user and day, the latest
 * winners, the prize page (GET /prize); won points are added to the user when drawn, and POST /points/{point_id}
 * answers success for the user's own point.
 * A prize's "odds" are percent chances; tests set them in the store to decide the outcome.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

final class Lotteries implements Server.Area {
	private static final Random random = new Random();

	@Override
	public void routes() {
		Server.route("GET", "/lotteries/current", Lotteries::current);
		Server.route("POST", "/lotteries/{lottery_id}/draws", Lotteries::draw);
		Server.route("GET", "/lotteries/{lottery_id}/winners", Lotteries::winners);
		Server.route("GET", "/prize", Lotteries::prizePage);
		Server.route("POST", "/points/{point_id}", Lotteries::redeemPoint);
	}

	/** minutes since 00:00 UTC of a time "yyyy-MM-ddTHH:mm:ssZ" */
	private static int minutes(String time) {
		return Integer.parseInt(time.substring(11, 13)) * 60 + Integer.parseInt(time.substring(14, 16));
	}

	/** within the dates of the lottery and, that day, between the hours of start_date and end_date (00:00 = 24:00) */
	static boolean inDuration(JSONObject lottery) {
		String now = Json.now();
		String start = lottery.getString("start_date");
		String end = lottery.getString("end_date");
		if (now.substring(0, 10).compareTo(start.substring(0, 10)) < 0
				|| now.substring(0, 10).compareTo(end.substring(0, 10)) > 0) {
			return false;
		}
		int from = minutes(start);
		int to = minutes(end) == 0 ? 24 * 60 : minutes(end);
		return minutes(now) >= from && minutes(now) < to;
	}

	/** draws the user has left today */
	private static int available(JSONObject lottery, JSONObject user) {
		int used = 0;
		for (Object o : Store.list("draws")) {
			JSONObject d = (JSONObject) o;
			if (user != null && d.getString("lottery_id").equals(lottery.getString("lottery_id"))
					&& d.getString("user_id").equals(user.getString("user_id"))
					&& d.getString("created").startsWith(Json.now().substring(0, 10))) {
				used++;
			}
		}
		return Math.max(lottery.getIntValue("raffles") - used, 0);
	}

	private static Object current(Req req) {
		JSONObject user = req.user();
		for (Object o : Store.list("lotteries")) {
			JSONObject lottery = (JSONObject) o;
			if (lottery.getString("type").equals(req.param("type", "0")) && "1".equals(lottery.getString("active"))) {
				JSONObject l = Json.copy(lottery);
				l.put("in_duration", inDuration(lottery) ? "1" : "0");
				l.put("raffles_available", "" + available(lottery, user));
				l.put("user_info_filled", user != null && "1".equals(user.getString("user_info_filled")) ? "1" : "0");
				l.put("total_items", "" + lottery.getJSONArray("coupons").size());
				return l;
			}
		}
		throw new Fail(404, "no lottery");
	}

	/** one draw: {"delivery_id" ("0" = nothing), "uc_id", "point_id" ("-1" = no points), "qr_code"} */
	private static Object draw(Req req) {
		JSONObject user = req.needUser();
		JSONObject lottery = Store.find("lotteries", "lottery_id", req.var("lottery_id"));
		if (lottery == null) {
			throw new Fail(404, "no lottery");
		}
		if (!inDuration(lottery)) {
			throw Fail.code(403, 30136, "现在为非活动时间段");
		}
		if (available(lottery, user) <= 0) {
			throw Fail.code(403, 30137, "本时段你的抽奖的机会已经用完");
		}
		JSONObject prize = null;
		JSONObject uc = null;
		int r = random.nextInt(100);
		int sum = 0;
		for (Object o : lottery.getJSONArray("coupons")) {
			sum += ((JSONObject) o).getIntValue("odds");
			if (r < sum) {
				prize = (JSONObject) o;
				break;
			}
		}
		if (prize != null && prize.getIntValue("points") == 0) {
			try {
				uc = Coupons.give(user, prize.getString("delivery_id"));
			} catch (Fail gone) { // no stock left, or the user has this coupon already: nothing won
				prize = null;
			}
		}
		JSONObject win = Json.obj("delivery_id", "0", "uc_id", "0", "point_id", "-1", "qr_code", "");
		JSONObject draw = Json.obj("draw_id", "" + Store.nextId(), "lottery_id", lottery.getString("lottery_id"),
				"user_id", user.getString("user_id"), "delivery_id", "0", "created", Json.now());
		lottery.put("total_click", "" + (lottery.getIntValue("total_click") + 1));
		if (prize != null) {
			String name = prize.getString("name");
			win.put("delivery_id", prize.getString("delivery_id"));
			draw.put("delivery_id", prize.getString("delivery_id"));
			draw.put("coupon_name", name);
			if (uc == null) {
				String pointId = "" + Store.nextId();
				Store.list("prize_points").add(Json.obj("point_id", pointId, "user_id", user.getString("user_id"),
						"points", prize.getIntValue("points")));
				user.put("points", "" + (user.getIntValue("points") + prize.getIntValue("points")));
				win.put("point_id", pointId);
				draw.put("point_id", pointId);
				Messages.add(user.getString("user_id"), "0", "恭喜您在" + lottery.getString("name") + "中获得" + name
						+ "，已计入您的贡献值", "0");
			} else {
				win.put("uc_id", uc.getString("uc_id"));
				win.put("qr_code", uc.getString("qr_code"));
				draw.put("uc_id", uc.getString("uc_id"));
				Messages.add(user.getString("user_id"), "1", "恭喜您在" + lottery.getString("name") + "中获得" + name,
						uc.getString("uc_id"));
			}
		}
		Store.list("draws").add(draw);
		return win;
	}

	/** the latest wins of the lottery, newest first: {"coupons":[LastWinPeople]} */
	private static Object winners(Req req) {
		JSONObject lottery = Store.find("lotteries", "lottery_id", req.var("lottery_id"));
		JSONArray list = new JSONArray();
		JSONArray draws = Store.list("draws");
		for (int i = draws.size() - 1; i >= 0 && list.size() < 10 && lottery != null; i--) {
			JSONObject d = draws.getJSONObject(i);
			if (d.getString("lottery_id").equals(lottery.getString("lottery_id")) && !d.getString("delivery_id").equals("0")) {
				JSONObject u = Store.find("users", "user_id", d.getString("user_id"));
				list.add(Json.obj("pull_at", d.getString("created"), "username", u.getString("username"),
						"user_id", u.getString("user_id"), "avatar_url", u.getJSONObject("profile").getString("avatar_url"),
						"lottery_id", lottery.getString("lottery_id"), "lottery_name", lottery.getString("name"),
						"coupon_name", d.getString("coupon_name")));
			}
		}
		return Json.obj("coupons", list);
	}

	/** the page behind YouLe.getPrizeUrl: the signed-in user's prizes and how to redeem them */
	private static Object prizePage(Req req) {
		JSONObject user = Accounts.userByToken(req.param("access_token"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>兑换奖品</title></head><body>"
				+ "<h3>我的奖品</h3>");
		if (user == null) {
			html.append("<p>请先登录</p>");
		} else {
			JSONArray draws = Store.list("draws");
			for (int i = draws.size() - 1; i >= 0; i--) {
				JSONObject d = draws.getJSONObject(i);
				if (d.getString("user_id").equals(user.getString("user_id")) && !d.getString("delivery_id").equals("0")) {
					JSONObject uc = Store.find("user_coupons", "uc_id", d.getString("uc_id"));
					html.append("<p>").append(d.getString("coupon_name")).append("（").append(d.getString("created"), 0, 10)
							.append("）：").append(uc != null ? "到店出示二维码<br><img src=\"" + uc.getString("qr_code") + "\">"
									: "已计入贡献值")
							.append("</p>");
				}
			}
		}
		html.append("</body></html>");
		return new Server.Raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** the points of a won prize, added when drawn: the user's own point answers success */
	private static Object redeemPoint(Req req) {
		JSONObject user = req.needUser();
		JSONObject point = Store.find("prize_points", "point_id", req.var("point_id"));
		if (point == null || !point.getString("user_id").equals(user.getString("user_id"))) {
			throw new Fail(404, "not found");
		}
		return Json.obj();
	}
}
