/*
 * Robolectric tests of the coupon screens, from the launcher's coupon hub through nearby coupons,
 * detail, claiming and using a coupon, my coupons, and a merchant's page with its coupon list.
 * Each test builds real activities and follows the intent each tap starts into the next activity.
 * Asynchronous loads are awaited with `until` conditions on adapter counts or texts. Claims and
 * stock are checked against the test server through `YouLe` calls. `slowNetwork` holds back the
 * app's serial AsyncTasks, which lets a test act while a request is still pending.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Json;
import backend.Store;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.ui.ChouJianMarqueeActivity2;
import cn.teltebex.wenling.ui.CouponDetailInfoActivity;
import cn.teltebex.wenling.ui.CouponFragment;
import cn.teltebex.wenling.ui.CouponQrActivity;
import cn.teltebex.wenling.ui.ImageViewActivity;
import cn.teltebex.wenling.ui.MerchantActivity;
import cn.teltebex.wenling.ui.MerchantCouponListActivity;
import cn.teltebex.wenling.ui.MyCouponActivity2;
import cn.teltebex.wenling.ui.NearByCouponActivity;
import cn.teltebex.wenling.ui.ShakesActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** Coupons and merchants: the hub, nearby coupons, detail, claim and use, my coupons, a merchant's page. */
public class CouponTest extends AppTestBase {

	/** the launcher with the menu row 优惠券 chosen */
	private SlidingBaseActivity openHub() {
		// Builds and sets up a fresh launcher, then hands it to the overload that picks the coupon
		// row.
		return openHub(Robolectric.buildActivity(SlidingBaseActivity.class).setup());
	}

	/**
	 * Takes a controller rather than an activity so a caller can keep it, for example to recreate
	 * the activity later. Returns the launcher with `CouponFragment` in its content frame, and
	 * fails at once if any other fragment is there.
	 */
	private static SlidingBaseActivity openHub(ActivityController<SlidingBaseActivity> launcher) {
		SlidingBaseActivity host = launcher.get();
		// Idles the main looper so the launcher's queued work runs before the menu row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 3 of the side menu is the coupon hub.
		shadowOf((ListView) host.findViewById(R.id.listview_menu)).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CouponFragment);
		return host;
	}

	@Test
	public void hubBannersOpenWhatTheirTypeSays() throws Exception {
		// The controller is kept so the test can call `recreate()` on the same activity at its
		// end.
		ActivityController<SlidingBaseActivity> launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup();
		final SlidingBaseActivity host = openHub(launcher);
		final ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager);
		until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3); // the expired one is gone
		Fragment hub = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The activity class each banner page is expected to open, in pager order 0, 1, 2.
		Class<?>[] opens = { ImageViewActivity.class, ChouJianMarqueeActivity2.class, ShakesActivity.class };
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			// `FragmentPagerAdapter` tags its pages `android:switcher:<pager id>:<position>`, so
			// page i is looked up in the hub's child fragment manager by that tag.
			Fragment page = hub.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			page.getView().findViewById(R.id.img).performClick();
			// Each click starts one activity, and reading the next started intent takes it off the
			// shadow's queue, so iteration i sees only its own banner's intent.
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			if (i == 0) {
				assertTrue(next.getStringExtra("URL").endsWith("/files/banners/haixianjie.jpg"));
			}
		}
		// No assertion follows: the test passes if the recreation throws nothing.
		launcher.recreate(); // turned, say: the banner pages are made again from the saved state
	}

	/** a slow network: the app's requests (AsyncTasks run one after another) wait until it is counted down */
	private static CountDownLatch slowNetwork() {
		// A latch with count 1: the blocking task below stays on the serial executor until the
		// caller counts it down.
		final CountDownLatch network = new CountDownLatch(1);
		// `SERIAL_EXECUTOR` runs one task at a time, so every AsyncTask the app queues after this
		// runnable waits behind it. Counting down the returned latch lets them all proceed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await();
			} catch (InterruptedException e) {
			}
		});
		return network;
	}

	/** a finger's tap on the map at a place (the camera is on (lat0, lng0) at zoom 15) */
	private static void tapMap(View map, double lat0, double lng0, double lat, double lng) {
		// World size in pixels at zoom 15 for 256-pixel tiles: 256 × 2^15 = 8388608.
		double size = 256 * Math.pow(2, 15);
		// A longitude difference maps linearly onto x. For the test's tap, 121.3712 − 121.3760 =
		// −0.0048°, and −0.0048 / 360 × 8388608 ≈ −112 px, so the tap lands about 112 px left of
		// the map's centre.
		float x = (float) (map.getWidth() / 2 + (lng - lng0) / 360 * size);
		// Latitude goes through the Mercator projection before scaling. Moving from 28.3690 to
		// 28.3668, 0.0022° south, raises mercatorY by about 6.9e-6, which scales to roughly +58
		// px, below the centre.
		float y = (float) (map.getHeight() / 2 + (mercatorY(lat) - mercatorY(lat0)) * size);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, which the map's touch handling takes as
		// a single tap.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Normalised Web Mercator y, from 0 at the top of the world to 1 at the bottom. It gives 0.5
	 * at the equator and grows southwards, since the log term is positive for northern latitudes.
	 */
	private static double mercatorY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** hub ▸ 附近优惠, located in the centre of Wenling near 万昌购物中心, with the coupons loaded */
	private NearByCouponActivity openNearby() throws Exception {
		// Five coupons lie within range of the fixed location that `openNearby(int)` sets.
		return openNearby(5);
	}

	private NearByCouponActivity openNearby(final int coupons) throws Exception {
		SlidingBaseActivity host = openHub();
		// The hub's nearby-coupon button starts the activity, and the test builds that activity
		// from the started intent.
		host.findViewById(R.id.img_coupon_myfujin).performClick();
		NearByCouponActivity nearby = Robolectric
				.buildActivity(NearByCouponActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// The device's location is set only after the activity is set up, so the list loads for
		// this position.
		locate(28.3690, 121.3760, 0);
		final ListView list = list(nearby, R.id.listview);
		// The expected count is the number of coupons plus two, for the pull-to-refresh header and
		// the footer.
		until(() -> list.getAdapter().getCount() == coupons + 2); // within 30 km, with the list's header and footer
		return nearby;
	}

	private static ListView list(Activity activity, int id) {
		// The id names the `PullToRefreshListView` wrapper; the rows live in the inner `ListView`
		// it wraps.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** the detail a list row opens (row 1 = the first item), loaded */
	private static CouponDetailInfoActivity openDetail(Activity from, int id, int row) throws Exception {
		// Positions count the header, so row 1 is the first item, and so on.
		shadowOf(list(from, id)).performItemClick(row);
		CouponDetailInfoActivity detail = Robolectric
				.buildActivity(CouponDetailInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.text_title);
		// The title being non-empty marks the detail as loaded.
		until(() -> title.getText().length() > 0);
		return detail;
	}

	/** the coupon's stock as the server tells it */
	private int remains(String deliveryId) {
		// The response starts with a three-character code (the tests check `999` for success
		// elsewhere) followed by JSON, so the first 3 characters are skipped before parsing.
		return JSON.parseObject(YouLe.getCouponsDetailByID(app, deliveryId).substring(3)).getIntValue("remains");
	}

	@Test
	public void nearbyCouponsOnMapAndListThenDetail() throws Exception {
		NearByCouponActivity nearby = openNearby();

		// the map: the shopping centre's pin shows its coupon, which opens its detail
		View map = nearby.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
		// Taps the shopping centre's pin, about 112 px left of and 58 px below the map's centre,
		// with the camera on the located position.
		tapMap(map, 28.3690, 121.3760, 28.3668, 121.3712);
		assertEquals("满300减30购物券", ((TextView) map.findViewById(R.id.text_name)).getText().toString());
		assertEquals("万昌购物中心", ((TextView) map.findViewById(R.id.text_merchant_name)).getText().toString());
		map.findViewById(R.id.lay_root).performClick();
		// Tapping the pin's info window starts the detail for coupon id 3.
		assertEquals("3", shadowOf(nearby).getNextStartedActivity().getStringExtra("coupon_id"));

		// the list, nearest first
		View toggle = nearby.findViewById(R.id.head_img_toggle);
		// A touch on the toggle's right edge, at x = width − 1, switches from the map to the list.
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, toggle.getWidth() - 1, 1, 0));
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.lay_list).getVisibility());
		ListView list = list(nearby, R.id.listview);
		// Position 1 is the first coupon after the header, and position 5 is the fifth and last,
		// so these assert the nearest and farthest distances.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("满300减30购物券", ((TextView) first.findViewById(R.id.text_title)).getText().toString());
		assertEquals("530m", ((TextView) first.findViewById(R.id.text_distance)).getText().toString());
		View last = list.getAdapter().getView(5, null, list);
		assertEquals("25.1km", ((TextView) last.findViewById(R.id.text_distance)).getText().toString());

		// the detail: dates, and the row to the merchant
		CouponDetailInfoActivity detail = openDetail(nearby, R.id.listview, 1);
		assertEquals("满300减30购物券", text(detail, R.id.text_title));
		assertEquals("2014-05-01 至 2030-12-31", text(detail, R.id.text_time));
		assertEquals("立即领取", text(detail, R.id.btn_use));
		// The `lay1` row of the detail leads to the coupon's merchant.
		detail.findViewById(R.id.lay1).performClick();
		Intent merchant = shadowOf(detail).getNextStartedActivity();
		assertEquals(MerchantActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("2", merchant.getStringExtra("merchant_id"));
	}

	/** n more coupons of a merchant */
	private static void addCoupons(String merchantId, int n) {
		for (int i = 0; i < n; i++) {
			// Ids run from 100 upwards, so `n = 40` gives 100 to 139. Each coupon runs the same
			// dates as the seeded one and has a total of 10.
			Store.list("coupons").add(Json.obj("delivery_id", "" + (100 + i), "coupon_id", "" + (100 + i),
					"merchant_id", merchantId, "radio_id", "1", "name", "代金券" + i, "level", "1", "summary", "",
					"image_url", "", "from_date", "2014-05-01", "to_date", "2030-12-31", "total", "10"));
		}
	}

	@Test
	public void nearbyPagesOnceAndRefreshes() throws Exception {
		// A merchant at the located position, so the 40 new coupons are within range of the nearby
		// list.
		addCoupons("2", 40); // at 万昌购物中心: three pages with the seeded ones
		// The nearby list's first page shows 20 of them.
		final NearByCouponActivity nearby = openNearby(20);
		final PullToRefreshListView ptr = (PullToRefreshListView) nearby.findViewById(R.id.listview);
		final ListView list = ptr.getRefreshableView();
		// The pending page request cannot finish while the latch is held.
		CountDownLatch network = slowNetwork();
		scrollToEnd(list);
		// A second scroll to the end while a page is still loading must not ask for another page.
		scrollToEnd(list); // again before the next page comes
		network.countDown();
		settle();
		// Exactly one page was added after releasing the network: 20 + 20 rows plus header and
		// footer.
		assertEquals(40 + 2, list.getAdapter().getCount()); // one page more

		// Lets 5 seconds pass on the main looper before the new location arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		locate(28.3700, 121.3760, 0); // 5 s later the device has moved on: the rows stay
		// The map's camera reaching the new latitude shows the location update was handled.
		until(() -> nearby.aMap.getCameraPosition().target.latitude == 28.3700);
		settle();
		// A moved location re-centres the map, but the row count stays at 42.
		assertEquals(40 + 2, list.getAdapter().getCount());

		View toggle = nearby.findViewById(R.id.head_img_toggle); // the list
		// Switches to the list view, as in the map-and-list test.
		touch(toggle, MotionEvent.ACTION_DOWN, toggle.getWidth() - 1, 1);
		pullUntilDone(ptr); // pulled down: the first page again, and the header goes back
		// A pull resets the list to its first page of 20.
		assertEquals(20 + 2, list.getAdapter().getCount());
	}

	@Test
	public void claimOnceThenUse() throws Exception {
		// Claiming needs a logged-in user.
		login(USER);
		NearByCouponActivity nearby = openNearby();
		// Position 4 is the coupon whose delivery id is 1, as the stock checks below show.
		CouponDetailInfoActivity detail = openDetail(nearby, R.id.listview, 4);
		CouponDetailInfoActivity again = openDetail(nearby, R.id.listview, 4); // the same coupon, opened twice
		// A claim from either screen is checked against this starting stock of 99.
		assertEquals(99, remains("1"));

		detail.findViewById(R.id.btn_use).performClick();
		final Button use = (Button) detail.findViewById(R.id.btn_use);
		// The button text changing to 立即使用 marks a successful claim, and the stock drops by one to
		// 98.
		until(() -> use.getText().toString().equals("立即使用"));
		assertEquals(98, remains("1"));

		// Claiming again from the second screen, which still shows the unclaimed state, gets a
		// message dialog instead, and the stock stays at 98.
		again.findViewById(R.id.btn_use).performClick();
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_msg) != null); // after the loading dialog
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_msg);
		assertTrue(msg.getText().toString().startsWith("您已领取过此优惠券"));
		assertEquals(98, remains("1"));

		use.performClick();
		// With the coupon claimed, the same button now opens the QR screen.
		Intent qr = shadowOf(detail).getNextStartedActivity();
		assertEquals(CouponQrActivity.class.getName(), qr.getComponent().getClassName());
		String url = qr.getStringExtra("COUPON_QR");
		// The request path is taken from `files/` onwards in the QR image URL and fetched from the
		// test server.
		YouLe.Response image = YouLe.request(app, "GET", url.substring(url.indexOf("files/")), null);
		assertEquals(200, image.code);
		assertTrue(image.body.contains("PNG"));
		Robolectric.buildActivity(CouponQrActivity.class, qr).setup();

		// Position 5 holds a coupon with a single unit in stock.
		CouponDetailInfoActivity last = openDetail(nearby, R.id.listview, 5); // 免费姜汤面: one in stock
		last.findViewById(R.id.btn_use).performClick();
		until(() -> text(last, R.id.btn_use).equals("立即使用"));
		login(PRESENTER);
		// Once USER has claimed that last unit, another account sees 不可领取 on the same coupon.
		assertEquals("不可领取", text(openDetail(nearby, R.id.listview, 5), R.id.btn_use)); // none left for another user
	}

	@Test
	public void myCouponsUnusedAndUsed() throws Exception {
		login(USER);
		// Claims coupon 4 directly through the API. The `999` prefix is the success code.
		assertTrue(YouLe.receiveCoupon(app, "4").startsWith("999"));
		SlidingBaseActivity host = openHub();
		host.findViewById(R.id.img_coupon_mycoupon).performClick();
		MyCouponActivity2 mine = Robolectric
				.buildActivity(MyCouponActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
		final ListView unused = list(mine, R.id.listview_lay1);
		// One unused coupon plus header and footer.
		until(() -> unused.getAdapter() != null && unused.getAdapter().getCount() == 1 + 2);
		View row = unused.getAdapter().getView(1, null, unused);
		assertEquals("下午场欢唱两小时88元", ((TextView) row.findViewById(R.id.text_title)).getText().toString());

		// Switches to the used tab, whose list and layout are separate from the unused tab.
		mine.findViewById(R.id.counpon_my_have_use).performClick();
		final ListView used = list(mine, R.id.listview_lay2);
		until(() -> used.getAdapter() != null && used.getAdapter().getCount() == 1 + 2);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.lay2).getVisibility());
		// Position 1 is the one used coupon, so its detail button reads 已使用 instead of a claim.
		CouponDetailInfoActivity detail = openDetail(mine, R.id.listview_lay2, 1);
		assertEquals("满300减30购物券", text(detail, R.id.text_title));
		assertEquals("已使用", text(detail, R.id.btn_use));
	}

	@Test
	public void merchantPageAndItsCoupons() throws Exception {
		login(MERCHANT);
		// Row 4's detail, whose merchant row leads to that coupon's merchant page.
		CouponDetailInfoActivity detail = openDetail(openNearby(), R.id.listview, 4);
		detail.findViewById(R.id.lay1).performClick();
		final MerchantActivity merchant = Robolectric
				.buildActivity(MerchantActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		until(() -> text(merchant, R.id.text_title).length() > 0);
		assertEquals("石塘海鲜楼", text(merchant, R.id.text_title));
		assertEquals("浙江省台州市温岭市石塘镇海滨路18号", text(merchant, R.id.text_location));
		// The phone row starts a dial intent with a `tel:` URI rather than calling directly.
		merchant.findViewById(R.id.lay_phone).performClick();
		Intent call = shadowOf(merchant).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0576-86612345", call.getDataString());

		// The merchant page's `lay1` row opens that merchant's coupon list.
		merchant.findViewById(R.id.lay1).performClick();
		final MerchantCouponListActivity coupons = Robolectric
				.buildActivity(MerchantCouponListActivity.class, shadowOf(merchant).getNextStartedActivity()).setup().get();
		final ListView list = list(coupons, R.id.listview);
		// The merchant's two coupons plus header and footer.
		until(() -> list.getAdapter().getCount() == 2 + 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("满200减50代金券", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		// `text_gotten` shows how many times the coupon has been claimed.
		assertEquals("领取:1", ((TextView) row.findViewById(R.id.text_gotten)).getText().toString());

		// the merchant's own coupon: its counts instead of the claim button
		CouponDetailInfoActivity own = openDetail(coupons, R.id.listview, 1);
		assertEquals(View.VISIBLE, own.findViewById(R.id.lay_tongji).getVisibility());
		assertEquals("99", text(own, R.id.text_remains));
		assertEquals("1", text(own, R.id.text_gotten));
	}

	@Test
	public void merchantPageLeftEarlyThenItsCouponsPagedAndRefreshed() throws Exception {
		// The latch must be in place before setup so the merchant page's first request waits
		// behind it.
		CountDownLatch network = slowNetwork();
		ActivityController<MerchantActivity> merchant = Robolectric.buildActivity(MerchantActivity.class,
				new Intent(app, MerchantActivity.class).putExtra("merchant_id", "1")).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The activity is destroyed while its request is still blocked.
		merchant.pause().stop().destroy(); // back before the answer
		network.countDown();
		// The loading dialog is gone once the activity is destroyed.
		assertFalse(loading.isShowing());
		settle();
		// The late answer is not shown on the destroyed screen, so the title stays empty.
		assertEquals("", text(merchant.get(), R.id.text_title));

		// The 20 new coupons plus the seeded 2 make 22, one full page of 20 and a second page of
		// 2.
		addCoupons("1", 20); // two pages with the seeded two
		ActivityController<MerchantCouponListActivity> coupons = Robolectric.buildActivity(
				MerchantCouponListActivity.class, new Intent(app, MerchantCouponListActivity.class)
						.putExtra("merchant_id", "1")).setup();
		final PullToRefreshListView ptr = (PullToRefreshListView) coupons.get().findViewById(R.id.listview);
		final ListView list = ptr.getRefreshableView();
		until(() -> list.getAdapter().getCount() == 20 + 2);
		scrollToEnd(list);
		// The end-of-list scroll adds the remaining 2.
		until(() -> list.getAdapter().getCount() == 22 + 2);
		// A pause followed by a resume reloads the first page in place of the rows already shown.
		coupons.pause().resume(); // back from a coupon's detail: the first page again, no row twice
		settle();
		// The first page replaces the list rather than adding to it: 20 rows, not 22 + 20.
		assertEquals(20 + 2, list.getAdapter().getCount());

		pullUntilDone(ptr); // pulled down: loaded again, and the header goes back
	}
}
