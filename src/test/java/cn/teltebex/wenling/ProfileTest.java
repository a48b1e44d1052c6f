/*
 * Robolectric tests of my centre, the profile form, my threads and another user's page, driven
 * through the UI against the in-process backend. Tests edit the backend's Store before a screen
 * opens and read it afterwards to check what was saved. Screens are reached as a user would reach
 * them: openMyCentre taps the launcher avatar, fromSettings opens the settings page and one of its
 * rows, and each later screen is built from the intent the previous one started. picture supplies
 * camera and server images and is reused by MerchantCentreTest, shown tells a loaded image from
 * its colour placeholder, and takePhoto answers a camera request.
 */
package cn.teltebex.wenling;

import static cn.teltebex.wenling.HotTopicsTest.row;
import static cn.teltebex.wenling.HotTopicsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import backend.Server;
import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.ui.CarCircleListActivity2;
import cn.teltebex.wenling.ui.MyInfoActivity;
import cn.teltebex.wenling.ui.MyPublishHistory;
import cn.teltebex.wenling.ui.SetMyInfoActivity;
import cn.teltebex.wenling.ui.UserSpaceActivity;
import cn.teltebex.wenling.ui.set.SetSexActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** My centre, my profile and other users' pages. */
public class ProfileTest extends AppTestBase {

	/** a small picture as a camera or the server would hold it */
	static byte[] picture() throws Exception {
		// A 32x32 black RGB JPEG, encoded afresh on each call; tests compare two calls byte for
		// byte, so the encoding has to come out identical each time.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** the launcher's menu avatar, tapped: my centre */
	private MyInfoActivity openMyCentre() {
		// A fresh launcher each call, so the centre is always opened from the session as it stands
		// now.
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		launcher.findViewById(R.id.head_img).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
	}

	/** the picture loaded, in place of the placeholder (a colour) */
	static boolean shown(Activity activity, int id) {
		// A null drawable or a ColorDrawable counts as not shown, so only a decoded image passes.
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		return drawable != null && !(drawable instanceof ColorDrawable);
	}

	@Test
	public void myCentreShowsWhatTheServerHolds() throws Exception {
		login(USER);
		// The Store is changed after login, so the phone's session still holds the login-time
		// values until a screen refreshes it.
		JSONObject me = Store.find("users", "user_id", "1");
		me.put("points", "35");
		Store.files.put("avatar/1.jpg", picture());
		Store.files.put("cover/1.jpg", picture());
		me.getJSONObject("profile").put("avatar_url", Server.url("files/avatar/1.jpg"));
		me.getJSONObject("profile").put("cover_url", Server.url("files/cover/1.jpg"));

		MyInfoActivity first = openMyCentre();
		// The first screen shows the login-time 20 points, and its profile request then updates
		// the session to 35.
		assertEquals("小王", text(first, R.id.text_title));
		assertEquals("贡献值:20", text(first, R.id.text_title_points));
		until(() -> Utility.mSession.getPoints().equals("35")); // getMeInfo refreshed the session

		// A second screen reads the refreshed points at once, but the avatar and cover load
		// asynchronously, hence the wait.
		MyInfoActivity again = openMyCentre();
		assertEquals("贡献值:35", text(again, R.id.text_title_points));
		until(() -> shown(again, R.id.my_set_head) && shown(again, R.id.my_set_head_bg));
	}

	/** takes a picture with the camera the screen asked for and hands it back */
	private static void takePhoto(Activity activity) throws Exception {
		// The camera returns no data intent, so the picture is written to the EXTRA_OUTPUT path
		// before the result arrives, and the screen reads it from there.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), picture());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * NoMediaScanner hands the screen back the plain camera output file.
	 */
	@Test
	@Config(shadows = MerchantCentreTest.NoMediaScanner.class)
	public void avatarAndCoverAreUploadedAndShown() throws Exception {
		login(USER);
		MyInfoActivity activity = openMyCentre();

		activity.findViewById(R.id.my_set_head).performClick();
		// The popup's title tells the avatar choice apart from the cover choice further down.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("设置用户头像", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
		popup.findViewById(R.id.btn_first).performClick();
		takePhoto(activity);
		until(() -> shown(activity, R.id.my_set_head));

		// the camera again, cancelled; then a gallery that gives no file: nothing is uploaded
		activity.findViewById(R.id.my_set_head).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_first).performClick();
		// A cancelled camera result starts no upload, so no progress dialog is left showing.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.my_set_head).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_second).performClick();
		// A gallery result pointing at a media row that was never inserted gives nothing readable,
		// so again no dialog remains.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		View cover = activity.findViewById(R.id.my_set_head_bg);
		// The cover gets a real down/up pair 50 ms apart at (10,10) instead of performClick, which
		// is a short tap that opens the cover popup.
		long down = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("设置用户背景", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
		popup.findViewById(R.id.btn_first).performClick();
		takePhoto(activity);
		until(() -> shown(activity, R.id.my_set_head_bg));

		// The URLs the server saved have to be the ones the session now holds, and the stored
		// cover bytes have to be the camera picture.
		JSONObject profile = Store.find("users", "user_id", "1").getJSONObject("profile");
		assertEquals(profile.getString("avatar_url"), Utility.mSession.getMe().getAvaUrl());
		assertEquals(profile.getString("cover_url"), Utility.mSession.getCoverUrl());
		String key = profile.getString("cover_url").substring(Server.url("files/").length());
		assertTrue(Arrays.equals(picture(), Store.files.get(key)));
	}

	/** the launcher's settings row, then one of its rows: the screen that row starts */
	private Intent fromSettings(int row) {
		// Menu row 6 and then an idle looper, as in MerchantCentreTest; the intent is returned
		// unstarted and the caller builds the screen.
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		ListView menu = (ListView) launcher.findViewById(R.id.listview_menu);
		shadowOf(menu).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		launcher.findViewById(row).performClick();
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void myProfileIsSavedAndShownAgain() throws Exception {
		login(USER);
		ActivityController<SetMyInfoActivity> form = Robolectric.buildActivity(SetMyInfoActivity.class,
				fromSettings(R.id.set_myinfo)).setup();
		SetMyInfoActivity activity = form.get();
		assertEquals("小王", text(activity, R.id.text_user_name));
		assertEquals("13800000001", text(activity, R.id.text_phone_no));

		activity.findViewById(R.id.lay_set_birthy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is recreated while the picker shows, and the new instance has to take the
		// date from the restored dialog.
		form.recreate(); // turned while the date picker shows
		activity = form.get();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 10 is shown as 11.
		date.updateDate(1988, 10, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(activity, R.id.text_car_no, "浙J·12345");
		type(activity, R.id.text_car_brand, "大众朗逸");
		type(activity, R.id.text_address, "温岭市太平街道东辉路88号");
		// Ten digits, which the form rejects on submit with the eleven-digit toast.
		type(activity, R.id.text_phone_no, "1391234567");

		activity.findViewById(R.id.lay_set_sex).performClick();
		SetSexActivity sex = Robolectric.buildActivity(SetSexActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		sex.findViewById(R.id.checkbox_girl).performClick();
		sex.findViewById(R.id.head_left_img).performClick();
		// Pausing and resuming the form, as on coming back to it, is how it picks up the choice
		// made on the sex screen.
		form.pause().resume();
		assertEquals("女", text(activity, R.id.text_sex));
		assertEquals("1988-11-3", text(activity, R.id.text_birthdy)); // what was picked and typed stays
		assertEquals("1391234567", text(activity, R.id.text_phone_no));
		activity.findViewById(R.id.submit_btn).performClick();
		assertEquals("请正确的填写你的11位手机号码！", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.text_phone_no, "13912345678");
		// A name another seeded user already holds, so the backend's error text reaches the toast.
		type(activity, R.id.text_user_name, "主持人晓雨"); // another user's name
		activity.findViewById(R.id.submit_btn).performClick();
		until(() -> "duplicated username".equals(ShadowToast.getTextOfLatestToast()));
		type(activity, R.id.text_user_name, "王小明");
		activity.findViewById(R.id.submit_btn).performClick();
		until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject profile = Store.find("users", "user_id", "1").getJSONObject("profile");
		// Gender 2 is what the form sends for the girl checkbox.
		assertEquals("2", profile.getString("gender"));
		assertEquals("1988-11-3", profile.getString("birth_date_string"));
		assertEquals("13912345678", profile.getString("phone"));
		assertEquals("浙J·12345", profile.getString("car_no"));

		SetMyInfoActivity again = Robolectric.buildActivity(SetMyInfoActivity.class,
				fromSettings(R.id.set_myinfo)).setup().get();
		assertEquals("13912345678", text(again, R.id.text_phone_no));
		assertEquals("1988-11-3", text(again, R.id.text_birthdy));
		assertEquals("大众朗逸", text(again, R.id.text_car_brand));
		assertEquals("温岭市太平街道东辉路88号", text(again, R.id.text_address));
		assertEquals("女", text(again, R.id.text_sex));

		// The first open only triggers the profile refresh, and a later open reads the new name
		// from the session.
		openMyCentre(); // 我的 refreshes the session
		until(() -> "王小明".equals(Utility.mSession.getMe().getUserName()));
		assertEquals("王小明", text(openMyCentre(), R.id.text_title));
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		assertEquals("王小明", text(launcher, R.id.username_text));
	}

	@Test
	public void myThreadsArePagedAndRefreshed() throws Exception {
		login(USER);
		// i runs from 10 to 30: that is 21 posts with ids 510 to 530 and minutes 10 to 30, one
		// more than a first page of 20.
		for (int i = 10; i < 31; i++) { // a page of my threads and one more
			Store.list("posts").add(Json.obj("post_id", "" + (500 + i), "forum_id", "1", "parent_id", "0", "user_id", "1",
					"content", "我的帖子" + i, "image_url", "", "audio_url", "", "audio_time", "0",
					"created", "2014-06-01T08:" + i + ":00Z", "last_reply_date", "2014-06-01T08:" + i + ":00Z",
					"last_reply_user", "", "sticky", "0", "flags", "0"));
		}
		MyInfoActivity me = openMyCentre();
		me.findViewById(R.id.my_topic).performClick();
		PullToRefreshListView ptr = (PullToRefreshListView) next(me, MyPublishHistory.class).get()
				.findViewById(R.id.listview);
		ListView list = ptr.getRefreshableView();
		until(() -> rows(list) == 20);

		// network(null) takes the connection away and returns the old NetworkInfo so it can be
		// restored.
		NetworkInfo wifi = network(null);
		scrollToEnd(list); // without network
		assertEquals(app.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());
		network(wifi);
		scrollToEnd(list); // and again with it: the next page
		until(() -> rows(list) == 21);
		// Position 20 holds minute 10, the oldest post, so the list runs newest first.
		assertEquals("我的帖子10", text(row(list, 20), R.id.text_content));

		Store.list("posts").removeIf(p -> "1".equals(((JSONObject) p).getString("user_id")));
		// AsyncTasks go to a paused executor, so the refresh can be seen still running before the
		// queued work is run by hand.
		PausedExecutorService server = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(server);
		pull(ptr); // all deleted elsewhere: the refresh finds none and ends
		assertTrue(ptr.isRefreshing());
		// Running the task and then the main looper delivers an empty result, which has to end the
		// refresh.
		server.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void anotherUsersAvatarOpensTheirPageAndPosts() throws Exception {
		login(USER);
		// User 2 gets an avatar so their page has an image to load.
		Store.files.put("avatar/2.jpg", picture());
		Store.find("users", "user_id", "2").getJSONObject("profile").put("avatar_url", Server.url("files/avatar/2.jpg"));
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Menu row 2 shows the clubs list, and position 1 opens a club.
		shadowOf((ListView) launcher.findViewById(R.id.listview_menu)).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView clubs = ((PullToRefreshListView) launcher.findViewById(R.id.listview_car_circle)).getRefreshableView();
		until(() -> clubs.getAdapter().getCount() > 3);
		shadowOf(clubs).performItemClick(1);
		CarCircleListActivity2 club = Robolectric.buildActivity(CarCircleListActivity2.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();

		ListView posts = (ListView) club.findViewById(R.id.listview);
		until(() -> posts.getAdapter().getCount() > 2);
		// Starts at 1, skipping position 0, and taps the avatar in the first row by the named
		// author.
		for (int i = 1; i < posts.getAdapter().getCount(); i++) {
			View row = posts.getAdapter().getView(i, null, posts);
			if (((TextView) row.findViewById(R.id.name_text)).getText().toString().equals("主持人晓雨")) {
				row.findViewById(R.id.head_img).performClick();
				break;
			}
		}
		UserSpaceActivity page = Robolectric.buildActivity(UserSpaceActivity.class,
				shadowOf(club).getNextStartedActivity()).setup().get();
		assertEquals("主持人晓雨的个人空间", text(page, R.id.head_title_text));
		until(() -> shown(page, R.id.my_set_head));

		page.findViewById(R.id.my_topic).performClick();
		MyPublishHistory history = Robolectric.buildActivity(MyPublishHistory.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("主持人晓雨 发布的帖子", text(history, R.id.head_title_text));
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
		// A count of 3 is the refresh header, one thread and the footer, so position 1 is that
		// thread.
		until(() -> list.getAdapter().getCount() == 3); // the refresh header, one thread, the footer
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.text_content)).getText().toString().startsWith("早上东辉路"));
	}
}
