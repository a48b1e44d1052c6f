/*
 * Drives the interactive-topics screens through Robolectric against the backend Server and Store.
 * Launcher menu row 7 opens the hot list, a row opens HotDetailActivity2, its reply count opens
 * HotDetailReplyActivity, and SubmitActivity2 composes and sends. The helpers openTopic,
 * openComments and compose chain by taking the Intent the previous screen last started and
 * building the next activity from it, so each must run right after the click that starts that
 * screen. Assertions check both the list rows and the stored data, where a reply's "@name " prefix
 * is kept as "^name$".
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import backend.Store;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.ui.HotDetailActivity;
import cn.teltebex.wenling.ui.HotDetailActivity2;
import cn.teltebex.wenling.ui.HotDetailReplyActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;
import cn.teltebex.wenling.ui.SubmitActivity2;

/** Interactive topics (menu row 互动话题): list and open, comment and reply, delete own comment. */
public class HotTopicsTest extends AppTestBase {

	/** the rows of a pull-to-refresh list, without its header and footer */
	static int rows(ListView list) {
		// getCount includes header and footer views, so both are subtracted; for example, a count
		// of 4 with one header and no footer gives 3 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** row i's view (i from 0), as the list would show it */
	static View row(ListView list, int i) {
		// Adapter positions count the headers first, so i is shifted past them; the null
		// convertView asks for a fresh view rather than a recycled one.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** launcher ▸ 互动话题 ▸ the topic in row i: the detail screen */
	private HotDetailActivity2 openTopic(int i) throws Exception {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Menu position 7 is the 互动话题 row, which LauncherTest also checks; the hot list shows up
		// later, hence the wait for listview_hot.
		shadowOf((ListView) home.findViewById(R.id.listview_menu)).performItemClick(7);
		until(() -> home.findViewById(R.id.listview_hot) != null);
		final ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_hot)).getRefreshableView();
		// The seeded data has three topics, so exactly 3 rows means the first page has loaded and
		// the adapter is not just empty.
		until(() -> rows(list) == 3);
		assertEquals("互动话题", ((TextView) home.findViewById(R.id.head_title_text)).getText().toString());
		// performItemClick takes a list position, so the header count is added back to the topic
		// index.
		shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
		// This consumes the Intent the click started; building HotDetailActivity2 from it passes
		// the topic's extras exactly as the app did.
		Intent detail = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(HotDetailActivity2.class, detail).setup().get();
	}

	/** the detail's "N条回复" ▸ the comment list, loaded */
	private ActivityController<HotDetailReplyActivity> openComments(HotDetailActivity2 detail, int count)
			throws Exception {
		// This click starts the comment list, and its Intent is taken at once so no other start
		// can come between.
		detail.findViewById(R.id.lay_reply_no).performClick();
		ActivityController<HotDetailReplyActivity> replies = Robolectric.buildActivity(HotDetailReplyActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		// count is the comment total the caller expects; rows are read only once that page has
		// arrived.
		until(() -> rows(commentList(replies.get())) == count);
		return replies;
	}

	/**
	 * Both comment screens wrap their list in a PullToRefreshListView with the id listview; the
	 * inner ListView holds the rows and headers.
	 */
	private static ListView commentList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** types into the composer the app opened and sends; the composer closes when the server took it */
	private static void compose(Activity from, String text) throws Exception {
		// from must be the activity that just opened the composer, since its next started Intent
		// is consumed here.
		final SubmitActivity2 submit = Robolectric.buildActivity(SubmitActivity2.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		EditText edit = (EditText) submit.findViewById(R.id.text_content);
		shadowOf(submit).setCurrentFocus(edit); // the user taps into the text
		edit.append(text);
		submit.findViewById(R.id.head_right_img).performClick();
		// A rejected send keeps the composer open, so this wait does not end that way.
		until(() -> submit.isFinishing());
	}

	@Test
	public void listTopicsAndOpenOne() throws Exception {
		HotDetailActivity2 detail = openTopic(0);
		// The detail screen renders the topic as a web page at api_base_url plus
		// hot-topics/1/page; the direct GET below confirms the server serves that page with the
		// topic text.
		assertEquals(app.getString(R.string.api_base_url) + "hot-topics/1/page",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(YouLe.request(app, "GET", "hot-topics/1/page", null).body.contains("万昌路（横湖路至三星大道段）从本周起封闭施工"));
		assertEquals("3条回复", ((TextView) detail.findViewById(R.id.text_reply_no)).getText().toString());
		// getHot answers with the 999 prefix that other calls are checked for, followed by the
		// JSON body.
		assertEquals("999{\"topics\":[]}", YouLe.getHot(app, 2)); // all three fit on page 1

		// the older native detail screen opens on the same intent
		HotDetailActivity old = Robolectric.buildActivity(HotDetailActivity.class, detail.getIntent()).setup().get();
		final ListView list = commentList(old);
		// The old screen shows the topic as one row above its comments, so 4 rows are the topic
		// plus its 3 comments, and row 0's name_text is the topic title.
		until(() -> rows(list) == 4);
		assertEquals("万昌路改造期间，您怎么绕行？", text(row(list, 0), R.id.name_text));
		assertEquals("@小王 谢谢分享，节目里帮您播出。", text(row(list, 1), R.id.text_content));
	}

	@Test
	public void commentAndReplyToACommenter() throws Exception {
		// Commenting needs a logged-in user, and the comments below show USER's name as 小王.
		login(USER);
		HotDetailActivity2 detail = openTopic(1);
		detail.findViewById(R.id.text_reply).performClick();
		compose(detail, "早上六点前到，停渔港停车场。");

		// The topic in row 1 starts with no comments, so after the one just sent the list holds
		// exactly 1.
		ActivityController<HotDetailReplyActivity> replies = openComments(detail, 1);
		ListView list = commentList(replies.get());
		assertEquals("小王", text(row(list, 0), R.id.name_text));
		assertEquals("早上六点前到，停渔港停车场。", text(row(list, 0), R.id.text_content));

		// a reply to that commenter: the composer opens with "@小王 " and the rest is the reply
		replies.get().reply_hot_topic(replies.get(), "2", "@小王 ");
		compose(replies.get(), "谢谢，节目里提醒大家。");
		// Pausing and resuming reloads the list; the new reply comes first, so row 0 holds it and
		// the count rises from 1 to 2.
		replies.pause().resume();
		until(() -> rows(list) == 2);
		assertEquals("@小王 谢谢，节目里提醒大家。", text(row(list, 0), R.id.text_content));
		// Index 4 is the fifth stored comment: topic 1's three seeded ones plus this test's first
		// comment come before it. The "@小王 " prefix is stored as ^小王$ ahead of the reply text.
		assertEquals("^小王$谢谢，节目里提醒大家。", Store.list("hot_comments").getJSONObject(4).getString("content"));
	}

	@Test
	public void replyKeepsNameAndTextAfterAFailedSend() throws Exception {
		login(USER);
		HotDetailActivity2 detail = openTopic(0);
		detail.reply_hot_topic(detail, "1", "@晓雨 ");
		final SubmitActivity2 submit = Robolectric.buildActivity(SubmitActivity2.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		shadowOf(submit).setCurrentFocus(submit.findViewById(R.id.text_content));
		submit.findViewById(R.id.head_right_img).performClick(); // nothing typed after the name yet
		// Sending only the prefix fails with this toast, and the composer stays open with its
		// text.
		until(() -> "发表帖子失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The field is read back and extended, so the prefix that survived the failed send is part
		// of the reply sent next.
		type(submit, R.id.text_content, text(submit, R.id.text_content) + "收到，谢谢提醒。");
		submit.findViewById(R.id.head_right_img).performClick();
		until(() -> submit.isFinishing());
		// The last stored comment is the one just sent, with "@晓雨 " stored as ^晓雨$.
		assertEquals("^晓雨$收到，谢谢提醒。", Store.list("hot_comments").getJSONObject(Store.list("hot_comments").size() - 1).getString("content"));

		detail.reply_hot_topic(detail, "1", "@晓雨 "); // the name taken out of the text: the reply stays whole
		final SubmitActivity2 again = Robolectric.buildActivity(SubmitActivity2.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// Whatever type leaves in the field, the stored reply must still begin with ^晓雨$ and end
		// in 好.
		type(again, R.id.text_content, "好");
		again.findViewById(R.id.head_right_img).performClick();
		until(() -> again.isFinishing());
		assertEquals("^晓雨$好", Store.list("hot_comments").getJSONObject(Store.list("hot_comments").size() - 1).getString("content"));
	}

	@Test
	public void deleteOwnCommentOnly() throws Exception {
		login(USER);
		ListView list = commentList(openComments(openTopic(0), 3).get());
		// img_more is the per-row menu; only the row of USER's own comment offers it.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.img_more).getVisibility()); // 晓雨's
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.img_more).getVisibility()); // 石塘海鲜楼's
		row(list, 2).findViewById(R.id.img_more).performClick(); // own
		// The popup's img_share_fav entry is the delete action here, and it leads to a
		// confirmation dialog.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_share_fav).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该帖子吗？", ((TextView) confirm.findViewById(R.id.text_msg)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		// Confirming removes the row, drops the count from 3 to 2 and removes comment_id 1 from
		// the store.
		until(() -> rows(list) == 2);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("hot_comments", "comment_id", "1"));
	}

	@Test
	public void refreshOfflineOrFailedStopsTheSpinner() throws Exception {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(R.id.listview_menu)).performItemClick(7);
		until(() -> home.findViewById(R.id.listview_hot) != null);
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.listview_hot);
		until(() -> rows(ptr.getRefreshableView()) == 3);

		// network(null) takes the connection away; the NetworkInfo it returns is passed back later
		// to restore it.
		NetworkInfo wifi = network(null);
		// An offline pull must end the refresh and show net_no instead of loading.
		pullUntilDone(ptr);
		assertEquals(app.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());
		network(wifi);
		Server.stop(); // the next test starts it again
		// With the server down the pull fails, yet it still completes and the three rows already
		// shown stay.
		pullUntilDone(ptr);
		assertEquals(3, rows(ptr.getRefreshableView()));
	}

	/** 20 more comments on topic 1: 23, a page holds 20 */
	private void twentyMoreComments() {
		login(USER);
		for (int i = 1; i <= 20; i++) {
			// Each call must answer with the 999 success prefix; with topic 1's three seeded
			// comments that makes 23, one full page of 20 plus 3.
			assertTrue(YouLe.hotComment(app, "1", "第" + i + "条", null, null, 0).startsWith("999"));
		}
	}

	/**
	 * Offline, scrolling down and pulling load nothing and skip no page; coming back to the screen and a failed page
	 * show each comment once. head: the rows above the comments; loaded: no load running.
	 */
	private void pageComments(ActivityController<? extends Activity> screen, int head, Callable<Boolean> loaded)
			throws Exception {
		final ListView list = commentList(screen.get());
		until(() -> rows(list) == head + 20);
		NetworkInfo wifi = network(null);
		// Scrolling to the end offline must not fetch or mark page 2, so page 2 is still the one
		// asked for once the network is back.
		scrollToEnd(list);
		pullUntilDone((PullToRefreshListView) screen.get().findViewById(R.id.listview));
		assertEquals(app.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());
		network(wifi);
		scrollToEnd(list);
		// 23 rows means page 2's three comments were appended after the 20, neither replacing them
		// nor repeated.
		until(() -> rows(list) == head + 23); // page 2
		assertEquals("我从中华路走，早上七点半前基本不堵。", text(row(list, head + 22), R.id.text_content));

		screen.pause().resume(); // back from the composer or a picture
		// Resuming reloads from page 1, so the rows fall back to head + 20 instead of a second
		// page 1 landing on top of 23.
		until(() -> rows(list) == head + 20);
		Server.stop(); // the next test starts it again
		scrollToEnd(list);
		// With the server stopped the page-2 request fails; once the loading flag clears, no rows
		// were added or duplicated.
		until(loaded);
		assertEquals(head + 20, rows(list));
	}

	@Test
	public void nativeDetailPagesCommentsOnce() throws Exception {
		twentyMoreComments();
		final ActivityController<HotDetailActivity> old = Robolectric.buildActivity(HotDetailActivity.class,
				openTopic(0).getIntent()).setup();
		// The topic is the one row above the comments here, hence head 1; isLoadingNextPage tells
		// when no load is running.
		pageComments(old, 1, () -> !old.get().isLoadingNextPage);
	}

	@Test
	public void commentListPagesCommentsOnce() throws Exception {
		twentyMoreComments();
		final ActivityController<HotDetailReplyActivity> replies = openComments(openTopic(0), 20);
		// The comment list has no row above its comments, and its first page holds 20 of the 23.
		pageComments(replies, 0, () -> !replies.get().isLoadingNextPage);
	}
}
