package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import cn.teltebex.wenling.http_helper.YouLe;

/**
 * Base of the app's tests: the backend replacement runs once per JVM on the port of R.string.api_base_url
 * and is back at its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** seeded users (stubs/server/resources/backend/seed.json), all with PASSWORD */
	public static final String USER = "xiaowang@example.com";
	public static final String PRESENTER = "xiaoyu@example.com";
	public static final String MERCHANT = "haixian@example.com";
	public static final String PASSWORD = "123456";

	protected Application app;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// ClubsTest calls this again after Server.stop() to bring the backend back in the middle
		// of a test; the reset that follows also restores the seed.
		Server.start(new URL(app.getString(R.string.api_base_url)).getPort());
		Server.reset();
	}

	/** logs in as the app does (YouLe.loginApp stores the token and the user in the session) */
	protected String login(String account) {
		String result = YouLe.loginApp(app, account, PASSWORD);
		// A successful answer starts with "999"; the whole answer is the assertion message, so a
		// failed login shows what the server said.
		assertTrue(result, result.startsWith("999"));
		return result;
	}

	/** types into a field as a user does (the host's activity does not follow requestFocus) */
	protected static void type(Activity screen, int id, String text) {
		EditText edit = (EditText) screen.findViewById(id);
		edit.requestFocus();
		shadowOf(screen).setCurrentFocus(edit);
		edit.setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** the text of a view in the latest dialog, "" when there is none */
	protected static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(id);
		return text == null ? "" : text.getText().toString();
	}

	/** the screen that the activity started last, set up from its intent */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The check comes before the build, so a wrong screen fails with both class names instead
		// of a later cast or lookup error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** one touch event at (x, y) of the view */
	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal and metaState is 0, so each call sends a single event
		// rather than a timed gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** pulls the list down past its header and lets go */
	protected static void pull(PullToRefreshListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10, 10);
		// 29 moves of 20 px, from y 30 to y 590, each followed by a looper run, so the list sees a
		// gradual drag that ends at 600 px.
		for (int y = 30; y <= 600; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, 10, y);
		}
		touch(list, MotionEvent.ACTION_UP, 10, 600);
	}

	/** the network of the device: off (null) or the one it had */
	protected NetworkInfo network(NetworkInfo to) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(to);
		// The previous network is returned so a test can restore it later, e.g. network(online) in
		// ClubsTest.
		return had;
	}

	/** pulls to refresh; the spinner must stop */
	protected static void pullUntilDone(final PullToRefreshListView ptr) throws Exception {
		pull(ptr);
		until(() -> !ptr.isRefreshing());
	}

	/** the device's network location, reported `later` ms from now */
	protected void locate(double lat, double lng, long later) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis() + later);
		// Milliseconds to nanoseconds: later = 5000 puts the fix 5 s ahead, i.e. 5,000,000,000 ns.
		here.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + later) * 1000000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** scrolls the list to its end as a finger does */
	protected static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is called by hand with a window that ends at the last row: with 25 rows,
		// first visible 22, 3 visible, total 25.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, list.getCount() - 3, 3, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** runs the main looper until the AsyncTasks started so far, and those that their ends start, are done */
	protected static void settle() throws Exception {
		// Two rounds: the marker runs only after the tasks already queued on the serial executor,
		// and the idle then runs their main-thread ends; the second round catches tasks that those
		// ends started.
		for (int i = 0; i < 2; i++) {
			FutureTask<Void> mark = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(mark);
			mark.get(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** runs the main looper until the condition holds (AsyncTasks work on real threads), at most 10 s */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
