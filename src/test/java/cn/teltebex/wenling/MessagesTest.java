package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import backend.Store;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.service.SystemMsgService;
import cn.teltebex.wenling.ui.CouponDetailInfoActivity;
import cn.teltebex.wenling.ui.MainMenuFragment;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** Issue 13: system messages (menu row 消息) and the unread badge of the menu. */
public class MessagesTest extends AppTestBase {

	/** the launcher, with the message service it starts running */
	SlidingBaseActivity launch() {
		// Launching asks for the message service. Robolectric only records started services, so
		// the test checks which one and creates it itself.
		SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SystemMsgService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(SystemMsgService.class, service).create();
		return activity;
	}

	/** the badge of the 消息 row: its number, or "" when hidden */
	static String badge(SlidingBaseActivity activity) {
		MainMenuFragment menu = (MainMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// A hidden badge reads as "", whatever its text still holds.
		return menu.lay_menu5.getVisibility() == View.VISIBLE ? menu.text_no_menu5.getText().toString() : "";
	}

	/** lets time pass (the service asks the server every minute), then waits for the badge */
	static void untilBadge(final SlidingBaseActivity activity, final String text) throws Exception {
		until(() -> {
			// Each check moves the looper 61 seconds, just over the service's one-minute wait, so
			// at least one more ask of the server happens per check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			return badge(activity).equals(text);
		});
	}

	static ListView messages(SlidingBaseActivity activity) {
		shadowOf((ListView) activity.findViewById(R.id.listview_menu)).performItemClick(5);
		shadowOf(Looper.getMainLooper()).idle();
		return ((PullToRefreshListView) activity.findViewById(R.id.listview_system_msg)).getRefreshableView();
	}

	static ListAdapter rows(ListView list) {
		// Unwraps the header adapter, so that row 0 is the first message and not the
		// pull-to-refresh header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String content(ListView list, int row) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(R.id.text_msg_content)).getText().toString();
	}

	@Test
	public void messagesArePagedNewestFirstAndOpeningThemClearsTheBadge() throws Exception {
		login(USER);
		// 21 read messages, ids 110 to 130, created from 08:10 to 08:30; i stays two digits, so
		// the time is well formed. Being read, they leave the badge at 2. With the 3 stored
		// messages there are 24 in all: 20 on the first page, 4 on the next.
		for (int i = 10; i < 31; i++) {
			Store.list("messages").add(Json.obj("message_id", "" + (100 + i), "user_id", "1", "type", "0",
					"content", "路况提醒" + i, "image_url", "", "relative_id", "0", "is_read", true,
					"created", "2014-04-01T08:" + i + ":00Z"));
		}
		SlidingBaseActivity activity = launch();
		untilBadge(activity, "2");

		final ListView list = messages(activity);
		until(() -> rows(list).getCount() == 20);
		assertEquals("万昌购物中心赠送您一张满300减30购物券", content(list, 0));
		assertEquals("路况提醒30", content(list, 2));
		scrollToEnd(list);
		until(() -> rows(list).getCount() == 24);
		assertEquals("欢迎使用温岭交通广播客户端", content(list, 23));
		// List position 3 counts the header, so it is row 2, 路况提醒30. After the delete only the
		// first page is loaded again: 20 rows, with 路况提醒29 moving up to row 2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0); // 路况提醒30 deleted: page 1 again, once
		ShadowDialog.getLatestDialog().findViewById(R.id.text_del).performClick();
		until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()) && rows(list).getCount() == 20);
		assertEquals("路况提醒29", content(list, 2));

		untilBadge(activity, "");
		// Opening the messages clears the service's counter as well as the badge.
		assertEquals(0, SystemMsgService.MSGbadge);
	}

	/** holds a finger on row i (after the list's header) past the long-press time, then lifts it */
	static void longPress(ListView list, int i) {
		// getChildAt indexes only the children on screen, so the header count is added and the
		// first visible position taken away.
		View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding one second, longer than the long-press timeout, lets the posted long-press check
		// fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressDeletesAMessage() throws Exception {
		login(USER);
		SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		final ListView list = messages(activity);
		until(() -> rows(list).getCount() == 3);
		longPress(list, 0); // the coupon gift: asks to delete it, opens nothing
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();

		// Position 2, after the header, is row 1, stored as message 2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0); // 您爆料的路况已被主持人采用
		ShadowDialog.getLatestDialog().findViewById(R.id.text_del).performClick();
		until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()) && rows(list).getCount() == 2);
		assertNull(Store.find("messages", "message_id", "2"));
		// Message 4 belongs to another user, and the server refuses to delete it.
		assertEquals("not your message", YouLe.delMesg(app, "4"));
	}

	@Test
	public void giftMessageOpensTheCoupon() throws Exception {
		login(USER);
		SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		final ListView list = messages(activity);
		until(() -> rows(list).getCount() == 3);
		shadowOf(list).performItemClick(1); // 万昌购物中心赠送您一张满300减30购物券 (row 0, after the list's header)
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("uc_id"));
		final Activity coupon = Robolectric.buildActivity(CouponDetailInfoActivity.class, detail).setup().get();
		until(() -> ((TextView) coupon.findViewById(R.id.text_title)).getText().toString().equals("满300减30购物券"));
	}

	@Test
	public void badgeShowsNewMessagesAfterALotteryWin() throws Exception {
		login(USER);
		SlidingBaseActivity activity = launch();
		untilBadge(activity, "2");
		LotteryTest.onlyPrize("1", "1");
		YouLe.getLotteroesWin(app, "1");
		// The win adds one unread message, taking the badge from 2 to 3.
		untilBadge(activity, "3");
	}
}
