/*
 * Robolectric tests that drive the merchant application form, the merchant coupon centre and the
 * shop-location map through their UI against the in-process backend, then check what reached the
 * backend's Store. The helpers chain together. openApplication reaches the form from the
 * launcher's settings page. choosePlace opens the map through openMap, long-presses it with
 * pressMap and hands the map's result back to the form. addPhoto answers the form's camera request
 * with a picture written to the file the form named. Geocoder and MediaStore shadows stand in for
 * device services only in tests that list them in @Config, and RoadTest's coordinates serve as the
 * device fix.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import backend.Store;
import cn.teltebex.view.SelectClassPoupMenu;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.ui.ApplyToBusinessActivity;
import cn.teltebex.wenling.ui.MerchantCouponListActivity;
import cn.teltebex.wenling.ui.MyCouponCenterActivity;
import cn.teltebex.wenling.ui.MyInfoActivity;
import cn.teltebex.wenling.ui.SelectLocationActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** Applying to become a merchant, the merchant centre. */
public class MerchantCentreTest extends AppTestBase {

	private ApplyToBusinessActivity openApplication() {
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Menu row 6 opens the settings page; idling the main looper runs whatever that click
		// posted before the application button is looked up and clicked.
		shadowOf((ListView) launcher.findViewById(R.id.listview_menu)).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		launcher.findViewById(R.id.set_apply_business).performClick();
		// The form is built from the intent the launcher actually started, so it gets whatever
		// extras the launcher put in.
		return Robolectric.buildActivity(ApplyToBusinessActivity.class, shadowOf(launcher).getNextStartedActivity())
				.setup().get();
	}

	/** the device's geocoding service: every point is in 东辉路 (Robolectric's Geocoder finds nothing) */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Ignores the coordinates and max and answers one fixed address for every point, so a test
		 * can assert the exact text that reaches the form.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "浙江省台州市温岭市太平街道东辉路88号");
			return Arrays.asList(address);
		}
	}

	/**
	 * The media scanner, which Robolectric lacks: Android 15 scans the camera's output file of an app of
	 * targetSdk 19 first; the camera then gets the plain file, as on the app's Android 4.4.
	 */
	@Implements(MediaStore.class)
	public static class NoMediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns the plain file URI, which is the same file the test then writes the picture
			// into.
			return Uri.fromFile(file);
		}
	}

	/** the map to choose the shop's place on, centred on the device's first fix in Wenling */
	private SelectLocationActivity openMap(Intent intent) throws Exception {
		SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
		// A network-provider fix stamped with the current time at RoadTest's coordinates,
		// delivered through the shadow LocationManager.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(RoadTest.LAT);
		here.setLongitude(RoadTest.LNG);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		View map = select.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
		// Waits for layout, because pressMap needs a non-zero width for its coordinates, and for
		// the camera to leave latitude 0, which means it has moved onto the fix.
		until(() -> map.getWidth() > 0 && select.aMap.getCameraPosition().target.latitude != 0);
		return select;
	}

	/** a long press dx pixels right of the map's middle, answered in the dialog with the button */
	private static void pressMap(SelectLocationActivity select, int dx, int button) {
		View map = select.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
		// For example, a 400-pixel-wide map with dx 100 gives x = 300, at half the map's height.
		int x = map.getWidth() / 2 + dx, y = map.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is stamped one long-press timeout after the down, so the gesture lasts as
		// long as a long press.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + ViewConfiguration.getLongPressTimeout(),
				MotionEvent.ACTION_UP, x, y, 0));
		// The press opens a dialog, and the given button (OK or cancel) is clicked in the most
		// recent one.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** long press in the middle, confirm, reverse geocode, confirm the place */
	private void choosePlace(ApplyToBusinessActivity apply) throws Exception {
		apply.findViewById(R.id.text_shop_address).performClick();
		// The form started the map for a result; its request intent is kept so the answer can be
		// routed back to the form.
		ShadowActivity.IntentForResult forResult = shadowOf(apply).getNextStartedActivityForResult();
		SelectLocationActivity select = openMap(forResult.intent);
		pressMap(select, 0, R.id.btn_ok);
		// Waits for the reverse-geocoded text before confirming the place.
		until(() -> text(select, R.id.text_current_location_1).length() > 0);
		select.findViewById(R.id.head_right_img).performClick();
		// Delivers the map's own result code and intent to the form, as onActivityResult would
		// receive them on a device.
		shadowOf(apply).receiveResult(forResult.intent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
	}

	/** the picture for one of the three photos, from the camera */
	private static void addPhoto(ApplyToBusinessActivity apply, int id) throws Exception {
		apply.findViewById(id).performClick();
		// btn_first in the photo popup is the camera choice.
		shadowOf(apply.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_first)
				.performClick();
		Intent camera = shadowOf(apply).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data, so the picture has to be in place at the EXTRA_OUTPUT
		// path before the result is delivered.
		Files.write(new File(output.getPath()).toPath(), ProfileTest.picture());
		shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * Walks the whole application, with each check the form makes and a failed upload, then
	 * submits it, checks the stored application and shows its review status.
	 */
	@Test
	@Config(shadows = { PlaceGeocoder.class, NoMediaScanner.class })
	public void applicationIsSubmittedThenUnderReview() throws Exception {
		// memberStaus is static and outlives a test; clearing it lets the last part of this test
		// wait for the status to be read anew.
		MyApplication.memberStaus = null; // a fresh start of the app
		login(USER);
		ApplyToBusinessActivity apply = openApplication();
		apply.findViewById(R.id.text_submit).performClick();
		// Submitting the untouched form fails on the shop-name check first.
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());

		type(apply, R.id.text_shop_name, "东辉汽车美容");
		type(apply, R.id.text_shop_hotline, "0576-86123456");
		type(apply, R.id.text_shop_principal, "王小明");
		type(apply, R.id.text_shop_tel, "13912345678");
		type(apply, R.id.text_shop_icense, "331081000067890");
		apply.findViewById(R.id.text_shop_class).performClick();
		until(() -> shadowOf(app).getLatestPopupWindow() instanceof SelectClassPoupMenu);
		SelectClassPoupMenu classes = (SelectClassPoupMenu) shadowOf(app).getLatestPopupWindow();
		// Position 7 of the first list, then 0 of the second, is the class the backend later
		// stores as cid 81.
		shadowOf(classes.listview_1).performItemClick(7); // 便民生活
		shadowOf(classes.listview_2).performItemClick(0); // 洗车
		assertEquals("洗车", text(apply, R.id.text_shop_class));
		choosePlace(apply);
		assertEquals("浙江省台州市温岭市太平街道东辉路88号", text(apply, R.id.text_shop_address));
		addPhoto(apply, R.id.img_add_business_logo);
		addPhoto(apply, R.id.img_add_business_license);
		addPhoto(apply, R.id.img_add_identity_card);
		// Clicking a filled slot reopens its popup, and btn_third removes that picture, so one of
		// the three photos is missing when submitting.
		apply.findViewById(R.id.img_add_identity_card).performClick(); // taken away again
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_third).performClick();
		apply.findViewById(R.id.text_submit).performClick();
		assertEquals("请上传全部的证件图片", ShadowToast.getTextOfLatestToast());
		addPhoto(apply, R.id.img_add_identity_card);

		// With the backend stopped the photo upload fails, and the submit button has to stay
		// enabled so the user can retry.
		Server.stop(); // no network while the photos go up: it can be sent again
		apply.findViewById(R.id.text_submit).performClick();
		until(() -> "上传图片失败..".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(apply.findViewById(R.id.text_submit).isEnabled());
		startBackend();
		// After the backend restarts, the user logs in again before resubmitting.
		login(USER);
		apply.findViewById(R.id.text_submit).performClick();
		until(() -> Store.find("merchant_applications", "user_id", "1") != null);
		JSONObject application = Store.find("merchant_applications", "user_id", "1");
		assertEquals("81", application.getString("cid"));
		assertEquals("东辉汽车美容", application.getString("name"));
		// Within 0.001 degrees of the fix, since the press was in the middle of a map centred on
		// it.
		assertEquals(RoadTest.LAT, application.getDoubleValue("lat"), 0.001); // the place pressed, near the device
		assertEquals(RoadTest.LNG, application.getDoubleValue("lng"), 0.001);
		String logo = application.getString("logo_url");
		assertTrue(logo, logo.startsWith(Server.url("files/merchant/")));
		// The part of the logo URL after files/ is the Store key, and its bytes have to equal the
		// camera picture.
		assertTrue(Arrays.equals(ProfileTest.picture(), Store.files.get(logo.substring(Server.url("files/").length()))));

		// A second submit by the same user is refused with the already-submitted toast.
		apply.findViewById(R.id.text_submit).performClick(); // once more
		until(() -> "已提交申请..".equals(ShadowToast.getTextOfLatestToast()));

		// my centre reads the profile with the merchant status; the application screen then shows it
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Opening my centre loads the profile, which sets memberStaus; the form opened afterwards
		// then shows the under-review dialog.
		launcher.findViewById(R.id.head_img).performClick();
		Robolectric.buildActivity(MyInfoActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		until(() -> MyApplication.memberStaus != null);
		openApplication();
		assertEquals("正在审核中..\n申请已提交，请等待电台审核", dialogText(R.id.text_msg));
	}

	/**
	 * A merchant reaches the coupon centre from the launcher, lists their coupons and can start
	 * the QR scanner.
	 */
	@Test
	public void merchantCentreListsMyCouponsAndScans() throws Exception {
		login(MERCHANT);
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Menu row 3, once the looper has run, shows the page holding the coupon-centre button.
		shadowOf((ListView) launcher.findViewById(R.id.listview_menu)).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		launcher.findViewById(R.id.img_coupon_mycoupon).performClick();
		MyCouponCenterActivity centre = Robolectric.buildActivity(MyCouponCenterActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();

		centre.findViewById(R.id.img_coupon_list).performClick();
		MerchantCouponListActivity coupons = Robolectric.buildActivity(MerchantCouponListActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.listview)).getRefreshableView();
		// A count of 4 is the refresh header, two coupons and the footer, so position 1 is the
		// first coupon.
		until(() -> list.getAdapter().getCount() == 4); // the refresh header, two coupons, the footer
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("满200减50代金券", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("领取:1", ((TextView) row.findViewById(R.id.text_gotten)).getText().toString());
		assertEquals("总数:99", ((TextView) row.findViewById(R.id.text_total)).getText().toString());

		// Only the class of the started intent is checked, not a running scanner.
		centre.findViewById(R.id.img_qr).performClick();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	/** the device's geocoding service without a network */
	@Implements(Geocoder.class)
	public static class OfflineGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
			// Every lookup fails, as it would on a device without a network.
			throw new IOException("no network");
		}
	}

	@Test
	@Config(shadows = OfflineGeocoder.class)
	public void placeLookupFailsThenTheMapIsFree() throws Exception {
		// The map is opened directly rather than for a result, since only its handling of the
		// failed lookup is checked.
		SelectLocationActivity select = openMap(new Intent(app, SelectLocationActivity.class));
		pressMap(select, 0, R.id.btn_ok);
		until(() -> "定位错误..".equals(ShadowToast.getTextOfLatestToast()));
		// After the confirm dialog, the latest dialog is the loading one, which has to be
		// dismissed once the lookup fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void anotherPlaceNotConfirmedIsNotTaken() throws Exception {
		SelectLocationActivity select = openMap(new Intent(app, SelectLocationActivity.class));
		pressMap(select, 0, R.id.btn_ok);
		until(() -> text(select, R.id.text_current_location_1).length() > 0);
		// Even though the first point had an address, cancelling a second point leaves the confirm
		// button disabled.
		pressMap(select, 100, R.id.btn_cancle); // another point, then 取消: its address is not known
		assertFalse(select.findViewById(R.id.head_right_img).isEnabled());
	}
}
