/*
 * Tests the car club screens against the reset backend: the launcher's club list, a club's thread
 * list, joining, posting with a photo and a voice message, replies, members, and deleting a
 * thread. Tests often add rows to Store lists first to force a second page, then log in as a
 * seeded account and open the clubs through openClubs(). Server work runs on real threads, so
 * every check that depends on it goes through until(). Failures are produced with Server.stop(),
 * and startBackend() brings the server back within a test. Expected adapter counts often add 2 for
 * rows that are not threads.
 */
package cn.teltebex.wenling;

import static cn.teltebex.wenling.HotTopicsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Json;
import backend.Server;
import backend.Store;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.ui.CarCircleListActivity2;
import cn.teltebex.wenling.ui.CarCircleReplyActivity;
import cn.teltebex.wenling.ui.CarMemberListActivity;
import cn.teltebex.wenling.ui.MyInfoActivity;
import cn.teltebex.wenling.ui.MyPublishHistory;
import cn.teltebex.wenling.ui.SetMyInfoActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;
import cn.teltebex.wenling.ui.SubmitActivity2;

/** Car clubs (车友圈): the jobs from the launcher. */
public class ClubsTest extends AppTestBase {

	/** the launcher with the menu row 车友圈 chosen; waits for the clubs */
	private SlidingBaseActivity openClubs() throws Exception {
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// toggle() opens the sliding menu before row 2 is clicked. The wait needs at least three
		// rows beyond the header and footer views, so the loaded list is returned rather than an
		// empty one.
		launcher.toggle();
		shadowOf((ListView) launcher.findViewById(R.id.listview_menu)).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = clubList(launcher);
		until(() -> list.getAdapter().getCount() > 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		return launcher;
	}

	private static ListView clubList(Activity launcher) {
		// Both lists sit inside PullToRefreshListView wrappers; getRefreshableView gives the inner
		// ListView whose adapter and children the tests read.
		return ((PullToRefreshListView) launcher.findViewById(R.id.listview_car_circle)).getRefreshableView();
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	/**
	 * Unlike AppTestBase.touch, this always touches at (10, 10) and does not idle the looper, so
	 * any time between events comes from the caller, as with the voice button.
	 */
	private static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/** the user scrolls the list to its end and drags it on */
	private static void dragToEnd(ListView list) {
		// Selecting the last item moves the list to its end. The drag then moves the finger from y
		// 300 up to 150 over 100 ms, after which browseClubsAndOpenOne waits for page two.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 150, 0));
	}

	/** the user scrolls the list to its end and pulls it up past its footer */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// The last data row is count minus footer views minus 1. The moves go upward in 20 px
		// steps from 380 to -200 (30 events), past the footer, and each one idles the looper
		// through AppTestBase.touch.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		touch(ptr, MotionEvent.ACTION_DOWN, 10, 400);
		for (int y = 380; y >= -200; y -= 20) {
			touch(ptr, MotionEvent.ACTION_MOVE, 10, y);
		}
		touch(ptr, MotionEvent.ACTION_UP, 10, -200);
	}

	/** the drawable resource an ImageView shows */
	private static int icon(Activity screen, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so tests compare
		// R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** the row on screen that has the text, or null */
	private static View row(ListView list, String text) {
		list.requestLayout();
		// Only child views attached right now are searched, not the whole adapter, and the first
		// row whose inner text contains the text wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shadowOf(list.getChildAt(i)).innerText().contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(ListView list, String text) {
		return row(list, text) != null;
	}

	private String state(String forumId) {
		String r = YouLe.getForumsTopic(app, forumId, "1");
		// The response carries a three-character status prefix before its JSON, which substring(3)
		// drops; is_member is read from the forum object of page 1.
		return JSON.parseObject(r.substring(3)).getJSONObject("forum").getString("is_member");
	}

	@Test
	public void browseClubsAndOpenOne() throws Exception {
		for (int i = 0; i < 21; i++) { // 23 threads: two pages
			Store.list("posts").add(Json.obj("post_id", "" + (200 + i), "forum_id", "1", "parent_id", "0", "user_id", "2",
					"content", "第" + i + "条", "created", "2014-04-01T00:00:00Z", "last_reply_date", "2014-04-01T00:00:00Z",
					"sticky", "0"));
		}
		login(PRESENTER);
		SlidingBaseActivity launcher = openClubs();
		ListView list = clubList(launcher);
		assertEquals("温岭车友会", text(list.getAdapter().getView(1, null, list), R.id.car_form_item_title));
		assertEquals("石塘自驾游", text(list.getAdapter().getView(2, null, list), R.id.car_form_item_title));

		shadowOf(list).performItemClick(1);
		CarCircleListActivity2 club = next(launcher, CarCircleListActivity2.class).get();
		final ListView threads = (ListView) club.findViewById(R.id.listview);
		final TextView members = (TextView) club.findViewById(R.id.text_total_members);
		// Waits for both the member count and the first page: 20 threads plus 2 rows that are not
		// threads.
		until(() -> members.getText().toString().equals("2") && threads.getAdapter().getCount() == 20 + 2);
		assertEquals("石塘海鲜楼", text(threads.getAdapter().getView(1, null, threads), R.id.name_text)); // sticky first
		final ImageView logo = (ImageView) club.findViewById(R.id.bg_car_logo_img);
		until(() -> logo.getDrawable() instanceof BitmapDrawable);
		// The logo counts as loaded once it is a BitmapDrawable; its 64 px width shows that the
		// real image arrived.
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.img_cc_ed, icon(club, R.id.img_cc_state)); // a member
		dragToEnd(threads);
		// 23 threads in all: the 3 left over are appended as page two.
		until(() -> threads.getAdapter().getCount() == 23 + 2);
		// a favourite on page two reloads the first page, each thread once
		threads.getAdapter().getView(21, null, threads).findViewById(R.id.img_more).performClick();
		// The favourite action sits in the popup that img_more opens. The count falling back to 20
		// + 2 shows the list was replaced with page one rather than added to.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_share_fav).performClick();
		until(() -> threads.getAdapter().getCount() == 20 + 2);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// without network the row shows the copy kept from the last visit, and the spinner stops
		network(null);
		// The server cannot be reached now, so the openClubs wait is met by the clubs kept from
		// the earlier visit.
		SlidingBaseActivity offline = openClubs();
		until(() -> shows(clubList(offline), "温岭车友会"));
		assertEquals(app.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());
		assertFalse(((PullToRefreshListView) offline.findViewById(R.id.listview_car_circle)).isRefreshing());
	}

	@Test
	public void joinAfterCompletingTheProfile() throws Exception {
		login(USER);
		MyApplication.isCanAddCarCircle = false; // as after a fresh start
		SlidingBaseActivity launcher = openClubs();
		shadowOf(clubList(launcher)).performItemClick(1);
		ActivityController<CarCircleListActivity2> club = next(launcher, CarCircleListActivity2.class);
		// Without membership the header button shows the add icon. Because isCanAddCarCircle is
		// false, clicking it opens the profile form instead of sending a request.
		assertEquals(R.drawable.img_add, icon(club.get(), R.id.head_right_img));
		club.get().findViewById(R.id.head_right_img).performClick();

		SetMyInfoActivity form = next(club.get(), SetMyInfoActivity.class).get();
		assertEquals("提交申请", ((TextView) form.findViewById(R.id.submit_btn)).getText().toString());
		form.findViewById(R.id.lay_set_birthy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is March, and the field shows 1990-3-8 without
		// zero padding.
		picker.updateDate(1990, 2, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-3-8", ((TextView) form.findViewById(R.id.text_birthdy)).getText().toString());
		type(form, R.id.text_car_no, "浙J12345");
		type(form, R.id.text_car_brand, "大众朗逸");
		type(form, R.id.text_address, "温岭市太平街道万寿路");
		form.findViewById(R.id.submit_btn).performClick();
		until(form::isFinishing);
		assertEquals(app.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
		assertEquals("1", state("1")); // waiting on the server
		// The birth date chosen in the picker was saved in the user's profile on the backend.
		assertEquals("1990-3-8", Store.find("users", "user_id", "1").getJSONObject("profile").getString("birth_date_string"));

		club.pause().resume(); // back on the club
		// A pending request shows img_cc_ing, and another click on the header button only shows a
		// toast.
		assertEquals(R.drawable.img_cc_ing, icon(club.get(), R.id.img_cc_state));
		club.get().findViewById(R.id.head_right_img).performClick();
		assertEquals("申请已提交，请等待审核通过!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberPostsWithPhotoAndVoiceAndReplies() throws Exception {
		login(PRESENTER);
		SlidingBaseActivity launcher = openClubs();
		shadowOf(clubList(launcher)).performItemClick(1);
		ActivityController<CarCircleListActivity2> club = next(launcher, CarCircleListActivity2.class);
		final ListView threads = (ListView) club.get().findViewById(R.id.listview);
		// PRESENTER is a member, so the header button opens the composer; the club starts with two
		// threads plus two other rows.
		until(() -> threads.getAdapter().getCount() == 2 + 2);
		club.get().findViewById(R.id.head_right_img).performClick();

		final SubmitActivity2 compose = next(club.get(), SubmitActivity2.class).get();
		type(compose, R.id.text_content, "周日早上去石塘看日出，有同去的吗？");
		// a photo from the gallery
		final File photo = new File(MyApplication.cacheDirPath, "sunrise.png");
		// The photo is copied into the cache directory so that the path the cursor reports points
		// to a real file.
		Files.copy(getClass().getResourceAsStream("/backend/forum-logos/2.png"), photo.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Uri picked = Uri.parse("content://com.android.gallery3d.provider/images/7"); // the gallery app's answer
		// The fake cursor answers the app's lookup of the picked content URI: every column index
		// is 0 and every string is the photo's path, so any column asked for resolves to the file.
		shadowOf(compose.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return photo.getPath();
			}

			@Override
			public void close() {
			}
		});
		compose.findViewById(R.id.img_submit_pic_album).performClick();
		// The gallery never runs, so the intent the album button started is answered by hand with
		// RESULT_OK and the picked URI.
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picked));
		// a voice message: hold the button for more than a second
		compose.findViewById(R.id.img_submit_voice).performClick();
		View record = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_recording);
		// Registers a 3000 ms duration for the file the recorder writes in the cache directory, so
		// ShadowMediaPlayer reports it and the post gets audio_time 3.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MyApplication.cacheDirPath, "YouLeRecord.amr").getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		touch(record, MotionEvent.ACTION_DOWN);
		// Holding for 1100 ms passes the one-second minimum noted above; this touch() does not
		// idle, so the real time between down and up is this sleep.
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP);
		compose.findViewById(R.id.head_right_img).performClick();
		until(compose::isFinishing);
		// The new post is the last entry of the posts list.
		JSONObject post = Store.list("posts").getJSONObject(Store.list("posts").size() - 1);
		assertEquals("周日早上去石塘看日出，有同去的吗？", post.getString("content"));
		assertEquals("[64,40]", post.getString("image_size"));
		assertEquals("3", post.getString("audio_time"));
		// A fixed-length prefix of audio_url is cut off to get the path YouLe.request takes, and a
		// 200 shows the uploaded recording can be fetched.
		assertEquals(200, YouLe.request(app, "GET", post.getString("audio_url").substring(22), null).code);

		club.pause().resume();
		// Resuming reloads the threads: two before plus the new one, with two other rows.
		until(() -> threads.getAdapter().getCount() == 3 + 2);
		shadowOf(threads).performItemClick(2); // after the sticky one
		ActivityController<CarCircleReplyActivity> thread = next(club.get(), CarCircleReplyActivity.class);
		thread.get().findViewById(R.id.head_right_img).performClick();
		SubmitActivity2 reply = next(thread.get(), SubmitActivity2.class).get();
		type(reply, R.id.text_content, "我去，带上相机。");
		reply.findViewById(R.id.head_right_img).performClick();
		until(reply::isFinishing);
		// Resuming the thread reloads its rows, which must show both the post and the new reply.
		thread.pause().resume();
		final ListView rows = list(thread.get());
		until(() -> shows(rows, "看日出") && shows(rows, "带上相机"));
	}

	@Test
	public void clubsPageOnPullUpAndRefreshAgainAfterAFailedLoad() throws Exception {
		for (int i = 0; i < 19; i++) { // 22 clubs: two pages
			Store.list("forums").add(Json.obj("forum_id", "" + (10 + i), "radio_id", "1", "name", "车友群" + i,
					"active", "1", "logo", "1.png", "summary", ""));
		}
		SlidingBaseActivity launcher = openClubs();
		final PullToRefreshListView ptr = (PullToRefreshListView) launcher.findViewById(R.id.listview_car_circle);
		final ListView clubs = ptr.getRefreshableView();
		// Page one holds 20 of the 22 clubs, and the pull-up adds the last 2.
		until(() -> rows(clubs) == 20);
		pullUp(ptr);
		until(() -> rows(clubs) == 22 && !ptr.isRefreshing());

		Server.stop(); // the load fails
		// Scrolls back to the top so the pull-down reaches the header; pullUntilDone returns only
		// once the spinner stops despite the failed load.
		clubs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullUntilDone(ptr);
		// startBackend restarts the server and resets the Store to its seed data, so the added
		// clubs are gone and the next pull shows only the 3 seeded clubs.
		startBackend();
		pull(ptr);
		until(() -> rows(clubs) == 3);
	}

	@Test
	public void aFailedJoinRequestCanBeSentAgain() throws Exception {
		login(USER);
		MyApplication.isCanAddCarCircle = true; // as after saving the profile
		SlidingBaseActivity launcher = openClubs();
		shadowOf(clubList(launcher)).performItemClick(1);
		final CarCircleListActivity2 club = next(launcher, CarCircleListActivity2.class).get();
		final TextView members = (TextView) club.findViewById(R.id.text_total_members);
		until(() -> members.getText().toString().equals("2"));
		Server.stop(); // the request fails
		club.findViewById(R.id.head_right_img).performClick();
		// After the failed request the state icon goes back to img_cc_add and the header button to
		// img_add, so the join can be sent again.
		until(() -> icon(club, R.id.img_cc_state) == R.drawable.img_cc_add);
		assertEquals(R.drawable.img_add, icon(club, R.id.head_right_img));
	}

	@Test
	public void repliesReloadTheFirstPageAndAFailedRefreshEnds() throws Exception {
		for (int i = 0; i < 24; i++) { // 25 replies: two pages
			Store.list("posts").add(Json.obj("post_id", "" + (200 + i), "forum_id", "1", "parent_id", "101", "user_id", "3",
					"content", "回复" + i, "created", "2014-05-05T01:00:00Z", "last_reply_date", "2014-05-05T01:00:00Z",
					"sticky", "0"));
		}
		login(PRESENTER);
		// Built straight from an intent with the member, forum and post extras instead of through
		// the club screen.
		ActivityController<CarCircleReplyActivity> thread = Robolectric.buildActivity(CarCircleReplyActivity.class,
				new Intent(app, CarCircleReplyActivity.class).putExtra("member", "2").putExtra("forum_id", "1")
						.putExtra("post_id", "101")).setup();
		final PullToRefreshListView ptr = (PullToRefreshListView) thread.get().findViewById(R.id.listview);
		final ListView rows = ptr.getRefreshableView();
		// One row besides the first 20 replies.
		until(() -> rows(rows) == 1 + 20);
		// scrollToEnd calls the scroll listener itself, which loads the remaining 5 replies.
		scrollToEnd(rows);
		until(() -> rows(rows) == 1 + 25);
		thread.pause().resume(); // back on the thread: the first page again, each reply once
		until(() -> rows(rows) == 1 + 20);

		Server.stop(); // the refresh fails
		pullUntilDone(ptr);
	}

	@Test
	public void membersRefreshEndsWithoutNetworkOrServer() throws Exception {
		// Opened directly for forum 1 with no login; the seeded club has 2 members.
		CarMemberListActivity members = Robolectric.buildActivity(CarMemberListActivity.class,
				new Intent(app, CarMemberListActivity.class).putExtra("forum_id", "1")).setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) members.findViewById(R.id.listview);
		until(() -> rows(ptr.getRefreshableView()) == 2);
		// network(null) turns the network off and returns the one it had, which is restored below
		// before the server is stopped.
		NetworkInfo online = network(null);
		pullUntilDone(ptr);
		assertEquals(app.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());

		network(online);
		Server.stop(); // the load fails
		pullUntilDone(ptr);
	}

	@Test
	public void membersListMyThreadsAndDeletingOne() throws Exception {
		login(MERCHANT);
		SlidingBaseActivity launcher = openClubs();
		shadowOf(clubList(launcher)).performItemClick(1);
		CarCircleListActivity2 club = next(launcher, CarCircleListActivity2.class).get();
		// For a member, the state icon opens the member list.
		club.findViewById(R.id.img_cc_state).performClick();
		CarMemberListActivity members = next(club, CarMemberListActivity.class).get();
		final ListView people = list(members);
		until(() -> shows(people, "主持人晓雨") && shows(people, "圈主") && shows(people, "石塘海鲜楼"));

		shadowOf(people).performItemClick(2); // myself
		MyInfoActivity me = next(members, MyInfoActivity.class).get();
		me.findViewById(R.id.my_topic).performClick();
		MyPublishHistory mine = next(me, MyPublishHistory.class).get();
		final ListView threads = list(mine);
		until(() -> shows(threads, "长屿硐天") && shows(threads, "九折"));
		shadowOf(threads).performItemClick(1); // the newest

		final CarCircleReplyActivity thread = next(mine, CarCircleReplyActivity.class).get();
		final ListView rows = list(thread);
		until(() -> shows(rows, "长屿硐天"));
		// The thread's row is found by its text. Its more button opens the popup, whose top entry
		// asks for confirmation before deleting.
		row(rows, "长屿硐天").findViewById(R.id.img_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_share_top).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		until(thread::isFinishing);
		// Post 103, the thread opened here, is gone from the Store once the reply screen finishes.
		assertNull(Store.find("posts", "post_id", "103"));
	}
}
