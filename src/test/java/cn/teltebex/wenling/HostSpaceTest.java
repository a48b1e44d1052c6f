/*
 * Robolectric tests of the presenters' spaces: the latest-posts feed, the presenter list, a
 * presenter's space, a post with its comments, commenting with a photo and a voice clip, and
 * pinning, deleting and favouriting. `Album` is the content provider behind the photo picker, and
 * the media player shadow supplies the voice clip's length. Results are checked on the screens and
 * in the backend `Store`. Later tests stop the server to check that the feed's offline copy, and
 * the replies already loaded, stay on screen. The last test calls the API directly to check how
 * pinned posts sort and how pages split.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Server;
import backend.Store;
import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.ui.HostSpaceForumActivity2;
import cn.teltebex.wenling.ui.HostSpaceListFragment;
import cn.teltebex.wenling.ui.HostTopicDetailActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;
import cn.teltebex.wenling.ui.SubmitActivity2;

/** Presenters' spaces: latest posts, presenter list, a space, a post with comments, posting, pin and delete. */
public class HostSpaceTest extends AppTestBase {

	/** the phone's photo album, holding one picture */
	public static class Album extends ContentProvider {
		/**
		 * The file path the single row returns. It is read at query time, so the test may set it
		 * after registering the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the launcher with the menu row 主持人 chosen */
	private SlidingBaseActivity openHosts() {
		SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Opens the sliding menu before the row is clicked.
		activity.toggle();
		// Position 1 of the side menu is the presenters' section.
		shadowOf((ListView) activity.findViewById(R.id.listview_menu)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** the list's view of its i-th item (after its one header: pull-to-refresh or the space's card) */
	private static View item(ListView list, int i) {
		// Adds 1 to skip the list's single header: the pull-to-refresh header in the feed, or the
		// presenter card in a space.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void browseLatestPostsPresentersASpaceAndAPost() throws Exception {
		SlidingBaseActivity home = openHosts();
		final ListView news = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic)).getRefreshableView();
		// Four posts plus header and footer.
		until(() -> news.getAdapter().getCount() == 4 + 2);
		assertEquals("今天石塘方向去看日出的车很多，注意安全。", text(item(news, 0), R.id.text_content));
		assertEquals("主持人阿杰", text(item(news, 1), R.id.name_text));

		// The header's right button switches the same launcher to the presenter list, and the
		// title changes with it.
		home.findViewById(R.id.head_right_img).performClick();
		final ListView hosts = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic_list)).getRefreshableView();
		until(() -> hosts.getAdapter().getCount() == 2 + 2);
		assertEquals("主持人列表", text(home.findViewById(R.id.head_title_text)));
		assertEquals("晓雨", text(item(hosts, 0), R.id.text_title));
		// Position 1 is the first presenter, after the header.
		shadowOf(hosts).performItemClick(1);

		HostSpaceForumActivity2 space = Robolectric.buildActivity(HostSpaceForumActivity2.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView posts = (ListView) space.findViewById(R.id.listview);
		// The presenter card, 3 posts and the footer.
		until(() -> posts.getAdapter().getCount() == 1 + 3 + 1);
		View card = posts.getAdapter().getView(0, null, posts);
		assertEquals("早高峰《一路畅通》主持人，每天7:00-9:00陪你上班路。", text(card, R.id.text_content));
		View pinned = item(posts, 0);
		// Item 0 is pinned, so its pin marker shows.
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.img_top).getVisibility());
		assertEquals("节目热线：0576-86123456，路上遇到拥堵、事故欢迎随时打进来。", text(pinned, R.id.content_text));
		assertEquals("早上好！东方大道往市区方向车多，大家注意错峰出行。", text(item(posts, 2), R.id.content_text));
		// Position 3 is item 2, the post checked just above.
		shadowOf(posts).performItemClick(3);

		HostTopicDetailActivity topic = Robolectric.buildActivity(HostTopicDetailActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		final ListView comments = ((PullToRefreshListView) topic.findViewById(R.id.listview)).getRefreshableView();
		// Header, the post itself, its 3 comments, and the footer.
		until(() -> comments.getAdapter().getCount() == 1 + 1 + 3 + 1);
		// Item 0 is the post, whose reply count reads 3. Comments start at item 1.
		assertEquals("3", text(item(comments, 0), R.id.reply_no_text));
		assertEquals("九点以后车就少了，下午继续为大家更新路况。", text(item(comments, 1), R.id.text_content));
		assertEquals("收到，谢谢晓雨提醒！", text(item(comments, 3), R.id.text_content));
	}

	@Test
	public void commentWithTextPhotoAndVoice() throws Exception {
		SlidingBaseActivity home = openHosts();
		final ListView news = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic)).getRefreshableView();
		until(() -> news.getAdapter().getCount() == 4 + 2);
		shadowOf(news).performItemClick(2);
		ActivityController<HostTopicDetailActivity> detail = Robolectric.buildActivity(HostTopicDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		HostTopicDetailActivity topic = detail.get();
		// Without a login, the comment button only shows a prompt, which is dismissed here.
		topic.findViewById(R.id.head_right_img).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("需要用户登录后，才能使用此功能.", text(prompt.findViewById(R.id.text_msg)));
		prompt.findViewById(R.id.btn_cancle).performClick();

		login(USER);
		topic.findViewById(R.id.head_right_img).performClick();
		// Pauses the topic screen as the submit screen covers it, and resumes it after the submit
		// screen finishes.
		detail.pause();
		SubmitActivity2 submit = Robolectric.buildActivity(SubmitActivity2.class,
				shadowOf(topic).getNextStartedActivity()).setup().get();
		EditText input = (EditText) submit.findViewById(R.id.text_content);
		shadowOf(submit).setCurrentFocus(input); // Robolectric keeps the focus apart from the views
		input.setText("九龙大道现在通了");

		File picture = new File(app.getCacheDir(), "album.jpg");
		// A 320×240 image, whose size is checked in the stored comment's `image_size`.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Robolectric.setupContentProvider(Album.class, "media");
		Album.path = picture.getAbsolutePath();
		submit.findViewById(R.id.img_submit_pic_album).performClick();
		// Answers the album picker with a content URI. The provider then maps it to the JPEG
		// written above.
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		submit.findViewById(R.id.img_submit_voice).performClick();
		View record = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_recording);
		File voice = new File(MyApplication.cacheDirPath, "YouLeRecord.amr");
		// The player reports a 3000 ms duration for the recording's file, which the comment later
		// shows as 3 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Six bytes are written where the recording is stored. The server's audio file is later
		// checked for a body of the same length.
		Files.write(voice.toPath(), "#!AMR\n".getBytes());
		// Real time passes between finger down and finger up.
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		submit.findViewById(R.id.head_right_img).performClick();
		until(() -> submit.isFinishing());
		detail.resume();
		final ListView comments = ((PullToRefreshListView) topic.findViewById(R.id.listview)).getRefreshableView();
		// Header, post, two comments, and the footer: the post had one comment before this one.
		until(() -> comments.getAdapter().getCount() == 1 + 1 + 2 + 1);
		// Item 1 is the first comment, the one just sent.
		View mine = item(comments, 1);
		assertEquals("九龙大道现在通了", text(mine.findViewById(R.id.text_content)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.img_thumbnail).getVisibility());
		assertEquals("▶ 3\"", text(mine.findViewById(R.id.audio_play_btn)));
		JSONObject saved = Store.find("space_comments", "content", "九龙大道现在通了");
		assertEquals("1", saved.getString("user_id"));
		assertEquals("[320,240]", saved.getString("image_size"));
		// The stored audio URL is the API base plus a path. The path is fetched, and its body has
		// the 6 bytes written above.
		assertEquals(6, YouLe.request(app, "GET", saved.getString("audio_url").substring(app.getString(R.string.api_base_url).length()), null).body.length());
	}

	/** the presenter list of the launcher's 主持人 row, then the first presenter's space */
	private HostSpaceForumActivity2 openFirstSpace() throws Exception {
		SlidingBaseActivity home = openHosts();
		home.findViewById(R.id.head_right_img).performClick();
		final ListView hosts = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic_list)).getRefreshableView();
		until(() -> hosts.getAdapter().getCount() == 2 + 2);
		shadowOf(hosts).performItemClick(1);
		return Robolectric.buildActivity(HostSpaceForumActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** the ⋯ of a row, then a button of its share sheet, then 确定 in the question */
	private void more(View row, int button) {
		// The sheet shown is a `PopupShare`. The chosen button asks for confirmation, and `btn_ok`
		// confirms it.
		row.findViewById(R.id.img_more).performClick();
		PopupShare sheet = (PopupShare) shadowOf(app).getLatestPopupWindow();
		sheet.getContentView().findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void presenterPostsPinsAndDeletesOthersCannot() throws Exception {
		login(PRESENTER);
		HostSpaceForumActivity2 space = openFirstSpace();
		space.findViewById(R.id.head_right_img).performClick();
		SubmitActivity2 submit = Robolectric.buildActivity(SubmitActivity2.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		EditText input = (EditText) submit.findViewById(R.id.text_content);
		shadowOf(submit).setCurrentFocus(input);
		input.setText("下午横峰街道有雷阵雨，注意路滑。");
		submit.findViewById(R.id.head_right_img).performClick();
		until(() -> submit.isFinishing());
		// The presenter's post is stored in space 1, their own space.
		assertEquals("1", Store.find("space_topics", "content", "下午横峰街道有雷阵雨，注意路滑。").getString("space_id"));

		space = openFirstSpace();
		final ListView posts = (ListView) space.findViewById(R.id.listview);
		// The new post makes 4.
		until(() -> posts.getAdapter().getCount() == 1 + 4 + 1);
		// The new post is item 1, behind the pinned post. Pinning moves it to item 0.
		more(item(posts, 1), R.id.img_share_top);
		until(() -> text(item(posts, 0), R.id.content_text).equals("下午横峰街道有雷阵雨，注意路滑。"));
		assertEquals(View.VISIBLE, item(posts, 0).findViewById(R.id.img_top).getVisibility());
		// Tapping the same button on a pinned post unpins it, and it returns to item 1 with its
		// marker hidden.
		more(item(posts, 0), R.id.img_share_top);
		until(() -> text(item(posts, 1), R.id.content_text).equals("下午横峰街道有雷阵雨，注意路滑。"));
		assertEquals(View.INVISIBLE, item(posts, 1).findViewById(R.id.img_top).getVisibility());
		// Deleting it leaves the 3 seeded posts and removes it from the store.
		more(item(posts, 1), R.id.img_share_delete);
		until(() -> posts.getAdapter().getCount() == 1 + 3 + 1);
		assertNull(Store.find("space_topics", "content", "下午横峰街道有雷阵雨，注意路滑。"));

		shadowOf(posts).performItemClick(3);
		HostTopicDetailActivity topic = Robolectric.buildActivity(HostTopicDetailActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		final ListView comments = ((PullToRefreshListView) topic.findViewById(R.id.listview)).getRefreshableView();
		until(() -> comments.getAdapter().getCount() == 1 + 1 + 3 + 1);
		// For the presenter, this sheet button on a comment, once confirmed, removes the comment:
		// 3 comments become 2, and comment 4 leaves the store.
		more(item(comments, 1), R.id.img_share_fav);
		until(() -> comments.getAdapter().getCount() == 1 + 1 + 2 + 1);
		assertNull(Store.find("space_comments", "comment_id", "4"));

		login(USER);
		space = openFirstSpace();
		// `performClick` returns false because the button has no click handler for a user who is
		// not the presenter.
		assertFalse(space.findViewById(R.id.head_right_img).performClick());
		final ListView others = (ListView) space.findViewById(R.id.listview);
		until(() -> others.getAdapter().getCount() == 1 + 3 + 1);
		item(others, 0).findViewById(R.id.img_more).performClick();
		PopupShare sheet = (PopupShare) shadowOf(app).getLatestPopupWindow();
		// The sheet is still shown, but its pin and delete buttons are hidden.
		assertEquals(View.INVISIBLE, sheet.img_share_top.getVisibility());
		assertEquals(View.INVISIBLE, sheet.img_share_delete.getVisibility());
	}

	@Test
	public void offlineCopyShowsTheLastFirstPage() throws Exception {
		final ListView news = ((PullToRefreshListView) openHosts().findViewById(R.id.listview_host_topic)).getRefreshableView();
		// This first load, while the server is up, gives the feed the copy it shows offline.
		until(() -> news.getAdapter().getCount() == 4 + 2);

		Server.stop(); // the next test starts it again
		SlidingBaseActivity offline = openHosts();
		final HostSpaceListFragment hosts = (HostSpaceListFragment) offline.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// With the server down, the test waits for the fragment's load attempt to finish.
		until(() -> !hosts.isLoadingNextPage);
		PullToRefreshListView ptr = (PullToRefreshListView) offline.findViewById(R.id.listview_host_topic);
		ListView cached = ptr.getRefreshableView();
		// The four posts from the earlier load are still shown.
		assertEquals(4 + 2, cached.getAdapter().getCount());
		assertEquals("今天石塘方向去看日出的车很多，注意安全。", text(item(cached, 0), R.id.text_content));
		assertFalse(ptr.isRefreshing()); // the spinner shown at the start ends
	}

	@Test
	public void aFailedReloadKeepsTheReplies() throws Exception {
		SlidingBaseActivity home = openHosts();
		final ListView news = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic)).getRefreshableView();
		until(() -> news.getAdapter().getCount() == 4 + 2);
		shadowOf(news).performItemClick(3);
		ActivityController<HostTopicDetailActivity> detail = next(home, HostTopicDetailActivity.class);
		final ListView comments = ((PullToRefreshListView) detail.get().findViewById(R.id.listview)).getRefreshableView();
		until(() -> comments.getAdapter().getCount() == 1 + 1 + 3 + 1);

		Server.stop(); // the next test starts it again
		// The resume asks for the replies again while the server is down. The three replies
		// already shown must stay.
		detail.pause().resume(); // back from another screen
		settle();
		assertEquals(1 + 1 + 3 + 1, comments.getAdapter().getCount());
		assertEquals("收到，谢谢晓雨提醒！", text(item(comments, 3), R.id.text_content));
	}

	/** 收藏 in the share sheet of a row's ⋯, then the screen's reload */
	private void favourite(View row) throws Exception {
		row.findViewById(R.id.img_more).performClick();
		((PopupShare) shadowOf(app).getLatestPopupWindow()).img_share_fav.performClick();
		// Lets the favourite request and the screen's reload finish.
		settle();
	}

	private String favouriteLabel(View row) {
		row.findViewById(R.id.img_more).performClick();
		// Opens the sheet and reads its favourite label, which reflects the row's current state.
		return text(((PopupShare) shadowOf(app).getLatestPopupWindow()).text_share_fav);
	}

	@Test
	public void favouritesAfterScrollingAndInAPost() throws Exception {
		login(PRESENTER);
		for (int i = 1; i <= 10; i++) {
			// Ten new posts in the presenter's space, ahead of the seeded ones.
			YouLe.postTopic(app, "路况快报" + i, null, null, 0);
		}
		SlidingBaseActivity home = openHosts();
		final ListView news = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic)).getRefreshableView();
		// The first page holds 10.
		until(() -> news.getAdapter().getCount() == 10 + 2);
		scrollToEnd(news);
		// Scrolling adds the 4 older ones, 14 in all.
		until(() -> news.getAdapter().getCount() == 14 + 2);
		favourite(item(news, 0));
		// Favouriting reloads only the first page, so the list is back to 10.
		assertEquals(10 + 2, news.getAdapter().getCount());
		assertEquals("取消收藏", favouriteLabel(item(news, 0)));

		HostSpaceForumActivity2 space = openFirstSpace();
		final ListView posts = (ListView) space.findViewById(R.id.listview);
		// In the space, 10 posts on the first page, then 13 after scrolling, since the space holds
		// 3 seeded posts.
		until(() -> posts.getAdapter().getCount() == 1 + 10 + 1);
		scrollToEnd(posts);
		until(() -> posts.getAdapter().getCount() == 1 + 13 + 1);
		favourite(item(posts, 0));
		assertEquals(1 + 10 + 1, posts.getAdapter().getCount());

		shadowOf(posts).performItemClick(3); // 路况快报9
		HostTopicDetailActivity topic = next(space, HostTopicDetailActivity.class).get();
		final ListView comments = ((PullToRefreshListView) topic.findViewById(R.id.listview)).getRefreshableView();
		// Header, the post, and the footer: the new post has no comments, so item 0 is the post
		// itself.
		until(() -> comments.getAdapter().getCount() == 1 + 1 + 1);
		favourite(item(comments, 0));
		assertEquals("取消收藏", favouriteLabel(item(comments, 0)));
	}

	private static JSONArray list(String result, String field) {
		// Drops the three-character result code and returns the named array of the JSON that
		// follows.
		return JSON.parseObject(result.substring(3)).getJSONArray(field);
	}

	@Test
	public void pinnedPostsFirstAndPages() {
		login(PRESENTER);
		for (int i = 1; i <= 10; i++) {
			YouLe.postTopic(app, "路况快报" + i, null, null, 0);
			// Ten replies to post 2, which has 3 seeded ones, 13 in all.
			YouLe.replyHostTopic(app, "2", "评论" + i, null, null, 0);
		}
		// Pins post 2. The `999` prefix is the success code.
		assertTrue(YouLe.topHostTopicByID(app, "2").startsWith("999"));

		// The space's first page of 10 starts with its two pinned posts, then the newest unpinned
		// post.
		JSONArray first = list(YouLe.getHostTopic(app, "1", 1, 1), "topics");
		assertEquals(10, first.size());
		assertEquals("2", first.getJSONObject(0).getString("topic_id")); // of the pinned, the newer first
		assertEquals("1", first.getJSONObject(1).getString("topic_id"));
		assertEquals("路况快报10", first.getJSONObject(2).getString("content"));
		// Page 2 holds the remaining 3 of the 13 posts.
		assertEquals(3, list(YouLe.getHostTopic(app, "1", 1, 2), "topics").size());
		assertEquals("路况快报10", list(YouLe.getHostTopicNew(1, app), "topics").getJSONObject(0).getString("content"));

		// the screen asks for page 0, the first
		assertEquals("评论10", list(YouLe.getHostReply(app, "2", 0), "comments").getJSONObject(0).getString("content"));
		// Page 2 holds the last 3 of the 13 replies, so the oldest seeded reply comes last.
		JSONArray older = list(YouLe.getHostReply(app, "2", 2), "comments");
		assertEquals(3, older.size());
		assertEquals("收到，谢谢晓雨提醒！", older.getJSONObject(2).getString("content"));
	}
}
