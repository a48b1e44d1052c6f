/*
 * Robolectric tests of the nearby road-report list and its map, publishing with a photo and a
 * voice, playback, token refresh and following the device's fix, run against the in-process
 * backend whose roads list is seeded or read back. launch builds the launcher and gives it a fix,
 * and openPublish opens the publish screen and waits for that screen's own fix. The rows, rowText
 * and toast helpers build Callables that until polls while the app's background work finishes.
 * rows unwraps the list's HeaderViewListAdapter, so row positions count only reports. The @Before
 * hook makes every voice last 5000 ms, and LAT and LNG are shared with MerchantCentreTest.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Json;
import backend.Server;
import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.ui.ImageViewActivity;
import cn.teltebex.wenling.ui.LoginActivity;
import cn.teltebex.wenling.ui.RoadPublishActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;
import cn.teltebex.wenling.ui.UserSpaceActivity;

/** Road conditions: the list and map near the device, publishing a report, its photo and voice. */
public class RoadTest extends AppTestBase {
	/** seeded report 101 (小王, 堵, 万昌中路) lies here; 102-104 within 3 km, 105-106 farther */
	static final double LAT = 28.3760, LNG = 121.3790;

	/**
	 * Every data source reports a 5000 ms duration and no preparation delay, so a recording shows
	 * 00:05 and is stored with audio_time 5.
	 */
	@Before
	public void voicesPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
	}

	@Test
	public void browseNearbyPagesRefreshesAndShowsTheMap() throws Exception {
		// 50 reports with ids 200 to 249, minute i as two digits, placed 0.009 degrees (about 1
		// km) north; the location is in [lng, lat] order. Together with the 4 near seeded reports
		// that makes 54 in range, over a first page of 50.
		for (int i = 0; i < 50; i++) { // older reports 1 km north: two pages with the seeded ones
			Store.list("roads").add(Json.obj("track_id", "" + (200 + i), "user_id", "2", "mark", 8, "text", "车多" + i,
					"place", "温岭市东辉北路", "created", String.format("2014-05-18T10:%02d:00Z", i),
					"location", JSON.parseArray("[" + LNG + ", " + (LAT + 0.009) + "]")));
		}
		final SlidingBaseActivity activity = launch(LAT, LNG);
		until(rows(activity, 50));
		View first = row(activity, 0);
		assertEquals("小王", text(first, R.id.text_title));
		assertEquals("万昌路东辉路口车排到银泰门口了，大家绕行吧", text(first, R.id.text_content));
		assertEquals("温岭市万昌中路", text(first, R.id.text_location));
		// The top report lies at the fix, hence 0 m, and the next row is 1257 m away.
		assertEquals("0米", text(first, R.id.text_distance));
		assertEquals("2014-05-20 ", text(first, R.id.text_time));
		assertEquals(R.drawable.ing_pub_du, shadowOf(((ImageView) first.findViewById(R.id.img_tranffic)).getDrawable())
				.getCreatedFromResId());
		assertEquals("1257米", text(row(activity, 1), R.id.text_distance));

		// The avatar starts the user's space with user_id 2 in the intent.
		row(activity, 1).findViewById(R.id.img_avatar).performClick(); // 晓雨's space
		Intent space = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("2", space.getStringExtra("user_id"));

		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listview_roadlist);
		ListView list = ptr.getRefreshableView();
		// Scrolling to the end loads the second page, giving 54 rows.
		scrollToEnd(list);
		until(rows(activity, 54)); // all 54 within 3 km
		// The last row is the oldest added report, minute 00.
		assertEquals("车多0", text(row(activity, 53), R.id.text_content));

		login(PRESENTER);
		// Posted directly, not through the UI, 0.005 degrees east; the reply's first three
		// characters are a code, here 999, and the rest is JSON.
		assertTrue(YouLe.upTrack(app, 1, LNG + 0.005, LAT, "温岭市东辉路", 0, 7, null, 0, null, "东辉路畅通").startsWith("999"));
		// A pull reloads only the first page, so the list goes back to 50 rows with the new report
		// on top.
		pull(ptr);
		until(rows(activity, 50));
		assertEquals("东辉路畅通", text(row(activity, 0), R.id.text_content));

		View toggle = activity.findViewById(R.id.head_img_toggle);
		// A touch at the toggle's right edge selects the map half; one at its left edge, further
		// down, selects the list.
		touch(toggle, MotionEvent.ACTION_DOWN, toggle.getWidth() - 1, 1); // the map half
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.listview_layout).getVisibility());
		final View map = activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
		// The map has to be laid out before its centre can be computed.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getWidth() > 0;
			}
		});
		// The map is centred on the fix, where the top report lies, so a tap in the middle hits
		// its marker and fills the info window.
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2); // the marker of report 101, here
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2);
		assertEquals("小王", ((TextView) map.findViewById(R.id.text_name)).getText().toString());
		assertEquals("温岭市万昌中路", ((TextView) map.findViewById(R.id.text_location)).getText().toString());
		touch(toggle, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.map_layout).getVisibility());
	}

	/**
	 * Publishing needs a login; after logging in, a report with a gallery photo and a recorded
	 * voice is published and tops the list.
	 */
	@Test
	public void publishNeedsLoginThenTheReportTopsTheList() throws Exception {
		SlidingBaseActivity activity = launch(LAT, LNG);
		until(rows(activity, 4));
		activity.findViewById(R.id.head_right_img).performClick();
		// Without a login the + button shows the login-required dialog, and its OK starts the
		// login screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("需要用户登录后，才能使用此功能.", ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		final LoginActivity login = next(activity, LoginActivity.class).get();
		type(login, R.id.email_edit, USER);
		type(login, R.id.pwd_edit, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Logging in starts a new launcher, which needs the fix again.
		activity = next(login, SlidingBaseActivity.class).get(); // the new home screen, the device still here
		locate(LAT, LNG, 0);
		until(rows(activity, 4));
		RoadPublishActivity publish = openPublish(activity);
		// Publish stays disabled until a kind is chosen.
		assertFalse(publish.findViewById(R.id.publish_btn_).isEnabled()); // no kind chosen: nothing to publish
		publish.findViewById(R.id.img_publish_du).performClick();
		type(publish, R.id.text_content, "银泰门口堵死了");

		publish.findViewById(R.id.img_img_add_publish).performClick(); // photo: 从相册选择
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_second).performClick();
		Intent gallery = shadowOf(publish).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Inserting a row into the shadow media store gives it a DATA path, and a 64x48 JPEG is
		// written there so the picked URI leads to a real file.
		ContentValues row = new ContentValues(); // a photo in the device's gallery
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "road.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor file = app.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		file.moveToFirst();
		File photo = new File(file.getString(0));
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		publish.findViewById(R.id.img_voice_add_publish).performClick(); // voice: hold to record
		View record = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_recording);
		touch(record, MotionEvent.ACTION_DOWN, 1, 1);
		// Recording runs in real time between down and up, but the shown length comes from the
		// 5000 ms media info, not from the 1.1 s hold.
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.lay_voice).getVisibility());
		assertEquals("00:05", ((TextView) publish.findViewById(R.id.text_voice)).getText().toString());

		publish.findViewById(R.id.publish_btn_).performClick();
		until(toast("发布成功!"));
		assertTrue(publish.isFinishing());
		// The last entry of roads is the report just posted.
		JSONObject road = Store.list("roads").getJSONObject(Store.list("roads").size() - 1);
		assertEquals("1", road.getString("user_id"));
		// Mark 1 is the kind chosen with img_publish_du.
		assertEquals(1, road.getIntValue("mark"));
		assertEquals("银泰门口堵死了", road.getString("text"));
		// 64 is the width of the uploaded 64x48 photo, as measured by the server.
		assertEquals(64, road.getIntValue("width")); // the photo, uploaded and sized by the server
		assertEquals("5", road.getString("audio_time"));
		// The audio URL is cut down to its files/ path and fetched, and a 200 means the voice was
		// stored.
		assertEquals(200, YouLe.request(app, "GET", road.getString("audio_url").replaceAll(".*/files/", "files/"), null).code);

		pull((PullToRefreshListView) activity.findViewById(R.id.listview_roadlist));
		until(rowText(activity, "银泰门口堵死了"));
		View top = row(activity, 0);
		assertEquals(View.VISIBLE, top.findViewById(R.id.img_thumbnail).getVisibility());
		assertEquals("▶ 5\"", text(top, R.id.audio_play_btn));
	}

	@Test
	public void photoOpensTheViewerAndVoicePlays() throws Exception {
		// The report, with a photo and a voice of 4 seconds, is posted directly; the JSON after
		// the reply's three-character code holds the stored audio_url.
		login(USER);
		File photo = File.createTempFile("road", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		File voice = File.createTempFile("road", ".amr");
		Files.write(voice.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		String posted = YouLe.upTrack(app, 1, LNG, LAT, "温岭市万昌中路", 0, 8, voice.getPath(), 4, photo.getPath(), "车多");
		String audioUrl = JSONObject.parseObject(posted.substring(3)).getString("audio_url");

		SlidingBaseActivity activity = launch(LAT, LNG);
		until(rowText(activity, "车多"));
		View top = row(activity, 0);
		top.findViewById(R.id.img_thumbnail).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		// The thumbnail tap started exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity()); // one viewer
		final ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.findViewById(R.id.imageView).getVisibility() == View.VISIBLE
						&& image.findViewById(R.id.progressbar).getVisibility() == View.GONE;
			}
		});

		// Each MediaPlayer created is collected so the test can count them and check their states.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		final TextView play = (TextView) top.findViewById(R.id.audio_play_btn);
		assertEquals("▶ 4\"", play.getText().toString());
		play.performClick();
		// The voice is cached as the URL's hashCode plus .amr, and the wait needs the whole file
		// there, one player and the stop symbol on the button.
		final File cached = new File(MyApplication.cacheDirPath + audioUrl.hashCode() + ".amr");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cached.length() == voice.length() && players.size() == 1
						&& play.getText().toString().startsWith("■");
			}
		});
		// Stopping and playing again creates a second player, and the first is released, as the
		// END state checked below shows.
		play.performClick(); // stop, then play it again: the first player is released
		assertEquals("▶ 4\"", play.getText().toString());
		play.performClick();
		assertTrue(play.getText().toString().startsWith("■"));
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void expiredTokenIsRefreshedBeforePublishing() throws Exception {
		login(USER);
		RoadPublishActivity publish = openPublish(launch(LAT, LNG));
		String old = Utility.mToken.access_token;
		// The server clock moves 7 days plus 60 s (604,860 s), and an expires_at one second in the
		// past makes the phone treat the token as expired too.
		Store.advance(7 * 24 * 3600 + 60); // the access token has expired, on the server and on the phone
		Utility.mToken.expires_at = System.currentTimeMillis() - 1000;

		// img_publish_ok is the kind chosen for this report.
		publish.findViewById(R.id.img_publish_ok).performClick();
		type(publish, R.id.text_content, "一路畅通");
		publish.findViewById(R.id.publish_btn_).performClick();
		until(toast("发布成功!"));
		JSONObject road = Store.list("roads").getJSONObject(Store.list("roads").size() - 1);
		assertEquals("1", road.getString("user_id"));
		assertEquals("一路畅通", road.getString("text"));
		// The report went up under a new token, and the session holds the same token as
		// Utility.mToken.
		assertTrue(Utility.isSessionValid());
		assertFalse(old.equals(Utility.mToken.access_token));
		assertEquals(Utility.mToken.access_token, Utility.mSession.getToken().access_token);
	}

	@Test
	public void listFollowsTheDeviceAfterLeavingAndComingBack() throws Exception {
		// Built directly instead of with launch, so the controller is kept for pause and resume.
		final ActivityController<SlidingBaseActivity> home = Robolectric.buildActivity(SlidingBaseActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		locate(LAT, LNG, 0);
		until(rows(home.get(), 4));
		assertEquals("0米", text(row(home.get(), 0), R.id.text_distance));
		// After the pause and resume, a fix 0.009 degrees north still has to reach the list and
		// move the top row off 0 m.
		home.pause().resume(); // another screen was on top for a while
		locate(LAT + 0.009, LNG, 20000); // 1 km north
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !"0米".equals(text(row(home.get(), 0), R.id.text_distance));
			}
		});
	}

	@Test
	public void pullEndsWhenNothingIsNearOrTheServerIsGone() throws Exception {
		SlidingBaseActivity activity = launch(LAT, LNG);
		until(rows(activity, 4));
		// One degree north is about 111 km, beyond the 3 km range; the wait makes sure the app has
		// stored the new latitude before pulling.
		locate(LAT + 1, LNG, 20000); // driven far away: no report within 3 km
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MyApplication.locationData.geoLat == LAT + 1;
			}
		});
		final PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listview_roadlist);
		Callable<Boolean> done = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ptr.isRefreshing();
			}
		};
		// A pull that finds nothing near has to end the refresh, and so does the pull below with
		// the backend stopped.
		pull(ptr);
		until(done);
		Server.stop(); // the next test starts it again
		pull(ptr);
		until(done);
	}

	@Test
	public void publishWaitsForTheLocationAlsoAfterLeaving() throws Exception {
		login(USER);
		SlidingBaseActivity activity = launch(LAT, LNG);
		// The publish screen is built without openPublish, so it has no fix before the first tap.
		activity.findViewById(R.id.head_right_img).performClick();
		ActivityController<RoadPublishActivity> screen = Robolectric.buildActivity(RoadPublishActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		final RoadPublishActivity publish = screen.get();
		publish.findViewById(R.id.img_publish_ok).performClick();
		type(publish, R.id.text_content, "一路畅通");
		publish.findViewById(R.id.publish_btn_).performClick(); // not located yet
		// The waiting toast shows, and the screen stays open for the fix.
		until(toast("正在定位中,请稍等..."));
		screen.pause().resume(); // e.g. the album opened and closed
		// A fix that comes after the pause and resume still has to reach the screen.
		locate(LAT, LNG, 60000);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !"正在定位...".equals(text(publish, R.id.text_location));
			}
		});
		// The earlier tap neither published the report nor finished the screen.
		assertFalse(publish.isFinishing());
		publish.findViewById(R.id.publish_btn_).performClick();
		until(toast("发布成功!"));
		assertEquals("一路畅通", Store.list("roads").getJSONObject(Store.list("roads").size() - 1).getString("text"));
	}

	// ---- helpers ----

	/** the launcher, the device then located at lat/lng */
	private SlidingBaseActivity launch(double lat, double lng) {
		SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Idles the main looper so work posted during setup runs before the fix is given.
		shadowOf(Looper.getMainLooper()).idle();
		locate(lat, lng, 0);
		return activity;
	}

	/** ＋ on the list (logged in) opens the publish screen, which then locates itself */
	private RoadPublishActivity openPublish(SlidingBaseActivity activity) throws Exception {
		activity.findViewById(R.id.head_right_img).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		final RoadPublishActivity publish = Robolectric.buildActivity(RoadPublishActivity.class, intent).setup().get();
		locate(LAT, LNG, 60000);
		// Waits until the location text leaves its locating placeholder, read through the screen's
		// decor view.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !"正在定位...".equals(text(publish.getWindow().getDecorView(), R.id.text_location));
			}
		});
		return publish;
	}

	/** the road list's rows (the adapter behind the list's header) */
	private static ListAdapter rows(Activity activity) {
		// The list wraps its adapter for a header, and unwrapping it makes position 0 the first
		// report.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview_roadlist)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static Callable<Boolean> rows(final Activity activity, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(activity).getCount() == count;
			}
		};
	}

	private static Callable<Boolean> rowText(final Activity activity, final String content) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count check keeps getView from being called on an empty list.
				return rows(activity).getCount() > 0 && content.equals(text(row(activity, 0), R.id.text_content));
			}
		};
	}

	private static View row(Activity activity, int position) {
		// A fresh view each time, with no convertView, bound to the report at that position.
		return rows(activity).getView(position, null,
				((PullToRefreshListView) activity.findViewById(R.id.listview_roadlist)).getRefreshableView());
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
