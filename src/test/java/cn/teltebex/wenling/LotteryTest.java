/*
 * Exercises the lottery screens against the seeded backend Store: the prize marquee on launcher
 * row 4, the daily draw reached from the coupon hub on row 3, and the shake screen. Tests fix the
 * outcome by rewriting the stored odds with onlyPrize so one prize is certain. They then run the
 * marquee by idling the main looper in one-second steps until the win dialog appears. boxes clicks
 * all ten marquee images and reads each started Intent, consuming those Intents.
 * MyApplication.isCanAddCarCircle is a static flag shared across tests, and the test that sets it
 * puts it back to false as its last step.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import backend.Server;
import backend.Store;
import cn.teltebex.view.MyMarqueeLayout;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.ui.ChouJianMarqueeActivity2;
import cn.teltebex.wenling.ui.CouponDetailInfoActivity;
import cn.teltebex.wenling.ui.ExchangePrizeActivity;
import cn.teltebex.wenling.ui.MyInfoActivity;
import cn.teltebex.wenling.ui.SetMyInfoActivity;
import cn.teltebex.wenling.ui.ShakesActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;
import cn.teltebex.wenling.util.OtherUtil;

/** Issue 10: the prize marquee (活动), the daily draw, shake to win, prize points. */
public class LotteryTest extends AppTestBase {

	/** the launcher with a menu row chosen */
	static SlidingBaseActivity open(int row) {
		return launch(row).get();
	}

	static ActivityController<SlidingBaseActivity> launch(int row) {
		ActivityController<SlidingBaseActivity> launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup();
		shadowOf((ListView) launcher.get().findViewById(R.id.listview_menu)).performItemClick(row);
		// Idling after the click runs the posted fragment change, so the chosen row's content
		// exists when the launcher is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return launcher;
	}

	/** only this prize of the lottery can be drawn (odds in percent) */
	static void onlyPrize(String lotteryId, String deliveryId) {
		for (Object o : Store.find("lotteries", "lottery_id", lotteryId).getJSONArray("coupons")) {
			JSONObject prize = (JSONObject) o;
			// Odds are string percentages: the matching prize gets 100 and all others 0, so a draw
			// in that lottery can only yield deliveryId.
			prize.put("odds", prize.getString("delivery_id").equals(deliveryId) ? "100" : "0");
		}
	}

	static JSONObject lastUserCoupon() {
		// The last entry is the coupon most recently added, the one the test's latest draw
		// created.
		return Store.list("user_coupons").getJSONObject(Store.list("user_coupons").size() - 1);
	}

	/** the coupon_id each marquee box opens when tapped ("" for the empty boxes) */
	static String[] boxes(Activity activity) {
		MyMarqueeLayout marquee = (MyMarqueeLayout) activity.findViewById(R.id.lay_marquee);
		String[] ids = new String[10];
		for (int i = 0; i < 10; i++) {
			// Clicking an empty box starts nothing, so the next started Intent is null and the id
			// becomes an empty string; each Intent is consumed right away so the next box is read
			// on its own.
			marquee.imgs[i].performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			ids[i] = next == null ? "" : next.getStringExtra("coupon_id");
		}
		return ids;
	}

	@Test
	public void marqueeShowsPrizesAndLatestWinnersOrNotInTime() throws Exception {
		ActivityController<SlidingBaseActivity> launcher = launch(4);
		SlidingBaseActivity activity = launcher.get();
		final ViewPager winners = (ViewPager) activity.findViewById(R.id.viewpager);
		until(() -> winners.getAdapter() != null);
		final PagerAdapter shown = winners.getAdapter();
		launcher.pause().resume(); // back on the screen: loaded again
		// The reload must install a new adapter instance, which this wait compares by reference.
		until(() -> winners.getAdapter() != shown);
		Set<String> prizes = new HashSet<String>();
		for (String id : boxes(activity)) {
			prizes.add(id);
		}
		// The set drops duplicates: the ten boxes hold only coupon ids 1, 5 and 9001, plus empty
		// boxes.
		assertEquals(Set.of("", "1", "5", "9001"), prizes);
		assertEquals(2, winners.getAdapter().getCount());
		// Idling 100 ms runs the pager's pending work before its child views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("石塘海鲜楼", ((TextView) winners.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
		assertEquals("50贡献值", ((TextView) winners.getChildAt(0).findViewById(R.id.text_summary)).getText().toString());
		until(() -> winners.getCurrentItem() == 1); // the winners turn over every 3 s

		JSONObject daily = Store.find("lotteries", "lottery_id", "1");
		// Moving lottery 1's window to start in one hour and end in two puts now outside it;
		// Json.time formats the millisecond values based on Store.now.
		daily.put("start_date", Json.time(Store.now() + 3600 * 1000));
		daily.put("end_date", Json.time(Store.now() + 2 * 3600 * 1000));
		open(4);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("现在为非活动时间段，邀请您于 "));
	}

	@Test
	public void drawStopsOnTheWonPrizeAndLeadsToThePrizePage() throws Exception {
		login(USER);
		onlyPrize("1", "1");
		SlidingBaseActivity activity = open(4);
		final TextView left = (TextView) activity.findViewById(R.id.text_shenyu_no);
		// USER has 3 draws left in lottery 1 before the first one.
		until(() -> left.getText().toString().equals("3"));
		// box is the index of the marquee image that opens coupon 1, the prize onlyPrize made
		// certain.
		int box = java.util.Arrays.asList(boxes(activity)).indexOf("1");
		MyMarqueeLayout marquee = (MyMarqueeLayout) activity.findViewById(R.id.lay_marquee);

		marquee.text_start.performClick();
		marquee.text_start.performClick(); // again while it runs: no second draw
		until(() -> {
			// The marquee runs on main-looper timers, so each poll advances the clock one second
			// until the 恭喜你 dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dialogText(R.id.text_title).equals("恭喜你");
		});
		assertEquals("满200减50代金券", dialogText(R.id.text_dialog_info));
		assertEquals("2", left.getText().toString());
		int cursorX = ((AbsoluteLayout.LayoutParams) marquee.findViewById(R.id.img_cursor).getLayoutParams()).x;
		// The cursor stops on the won box: its x equals that box's x minus 4 dip converted to
		// pixels by dip2px.
		assertEquals(((AbsoluteLayout.LayoutParams) marquee.imgs[box].getLayoutParams()).x - OtherUtil.dip2px(app, 4), cursorX);

		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent prize = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExchangePrizeActivity.class.getName(), prize.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(ExchangePrizeActivity.class, prize).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(prize.getStringExtra("URL"), url);
		// The page is fetched from the server by its URL, and its HTML must name the prize and
		// carry the new user coupon's qr_code.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("满200减50代金券") && html.contains(lastUserCoupon().getString("qr_code")));

		YouLe.getLotteroesWin(app, "1"); // the other two draws, on another screen
		YouLe.getLotteroesWin(app, "1");
		marquee.text_start.performClick();
		// With all three draws used, the start button answers with the used-up message instead of
		// drawing.
		until(() -> dialogText(R.id.text_dialog_info).equals("本时段你的抽奖的机会已经用完"));
	}

	@Test
	public void dailyDrawScreenLoadsItsWinnersOnceAndOutlivesAFailedDraw() throws Exception {
		login(USER);
		MyApplication.isCanAddCarCircle = true; // the profile saved (SetMyInfoActivity)
		onlyPrize("1", "1");
		SlidingBaseActivity hub = open(3); // 优惠劵
		hub.findViewById(R.id.img_coupon_everyday).performClick(); // 天天抽奖
		// The daily draw screen is built from the Intent the hub just started.
		ActivityController<ChouJianMarqueeActivity2> daily = next(hub, ChouJianMarqueeActivity2.class);
		final ViewPager winners = (ViewPager) daily.get().findViewById(R.id.viewpager);
		until(() -> winners.getAdapter() != null);
		final PagerAdapter shown = winners.getAdapter();
		daily.pause().resume(); // back on the screen: loaded again
		until(() -> winners.getAdapter() != shown);
		assertEquals(2, winners.getAdapter().getCount());

		MyMarqueeLayout marquee = (MyMarqueeLayout) daily.get().findViewById(R.id.lay_marquee);
		marquee.text_start.performClick();
		marquee.text_start.performClick(); // again while it runs: no second draw
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dialogText(R.id.text_title).equals("恭喜你");
		});
		// Only one draw was counted, so the second click drew nothing.
		assertEquals("2", text(daily.get(), R.id.text_shenyu_no));

		Server.stop(); // no network: the draw fails and the screen stays
		marquee.text_start.performClick();
		daily.pause().resume();
		// The toast 请稍后再试! reports the failed draw, and the remaining count is unchanged.
		until(() -> "请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(daily.get(), R.id.text_shenyu_no));
		MyApplication.isCanAddCarCircle = false;
	}

	@Test
	public void wonPointsRaiseMyTotal() throws Exception {
		login(USER);
		// Delivery 9001 is the points prize, shown as 50贡献值.
		onlyPrize("1", "9001");
		SlidingBaseActivity activity = open(4);
		final TextView left = (TextView) activity.findViewById(R.id.text_shenyu_no);
		until(() -> left.getText().toString().equals("3"));
		((MyMarqueeLayout) activity.findViewById(R.id.lay_marquee)).text_start.performClick();
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dialogText(R.id.text_dialog_info).equals("50贡献值");
		});
		// With 50 won the total reads 70, so USER held 20 before the draw.
		assertEquals("70", Store.find("users", "user_id", "1").getString("points")); // added when drawn

		activity.findViewById(R.id.head_img).performClick(); // the menu's avatar: 我的 sends the kept point_id
		next(activity, MyInfoActivity.class);
		// After the first visit sends it, the stored point_id is -1, so the second visit has none
		// to send.
		until(() -> new SharedPref(app).gettPoint_id().equals("-1"));
		activity.findViewById(R.id.head_img).performClick();
		MyInfoActivity mine = next(activity, MyInfoActivity.class).get();
		assertEquals("贡献值:70", text(mine, R.id.text_title_points));
		assertEquals("70", Store.find("users", "user_id", "1").getString("points")); // not added twice
	}

	@Test
	public void shakeDrawsFromTheShakeLotteryOnceTheProfileIsComplete() throws Exception {
		login(USER);
		// Only delivery 6 can come out of lottery 2, the one the shake screen draws from.
		onlyPrize("2", "6");
		SlidingBaseActivity hub = open(3); // 优惠劵
		hub.findViewById(R.id.img_coupon_shake).performClick();
		Intent shake = shadowOf(hub).getNextStartedActivity();
		ActivityController<ShakesActivity> shakes = Robolectric.buildActivity(ShakesActivity.class, shake).setup();
		final ShakesActivity activity = shakes.get();
		// Without a complete profile the shake screen first shows the 提示 dialog.
		until(() -> dialogText(R.id.text_title).equals("提示")); // 您的个人资料不完整…
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 去完善
		assertEquals(SetMyInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Pausing stands for leaving to SetMyInfoActivity; the later resume stands for coming
		// back.
		shakes.pause();

		YouLe.setMeCircle(app, "小王", "1", "1988-06-01", "13800000001", "浙J12345", "大众", "温岭市太平街道", ""); // as SetMyInfoActivity does
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added before resume so the screen finds one when it comes back.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shakes.resume(); // back from 去完善: the lottery is loaded again
		// isLoadingLotteries turning false marks the reload as finished, with 5 shakes left.
		until(() -> !activity.isLoadingLotteries);
		final TextView left = (TextView) activity.findViewById(R.id.text_shenyu_no);
		assertEquals("5", left.getText().toString());
		// ShadowMediaPlayer needs MediaInfo for a data source before it can be set; this provider
		// returns a default for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 3, 25, 9.8f }).build());
		until(() -> dialogText(R.id.text_title).equals("恭喜你"));
		// One shake spent, 5 down to 4.
		assertEquals("4", left.getText().toString());

		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 去看看
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The coupon detail screen opens with the new coupon's uc_id.
		assertEquals(lastUserCoupon().getString("uc_id"), detail.getStringExtra("uc_id"));
	}
}
