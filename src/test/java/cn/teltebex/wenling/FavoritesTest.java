/*
 * Robolectric tests of favourites, which toggle an item's favourite through its ⋯ share sheet and
 * show up on the my-favourites screens. Each toggle is checked three ways: by toast, by the
 * backend's `favorites` store, and by the sheet's label once the list reloads. The my-favourites
 * tests seed favourites through `YouLe.postFAV`. They walk the tabs of the newer screen and of the
 * older `MyFavActivity`, and they swap the AsyncTask executor for a `PausedExecutorService` to
 * control when answers arrive.
 */
package cn.teltebex.wenling;

import static cn.teltebex.wenling.HotTopicsTest.row;
import static cn.teltebex.wenling.HotTopicsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.ui.CarCircleListActivity2;
import cn.teltebex.wenling.ui.HostTopicDetailActivity;
import cn.teltebex.wenling.ui.CarCircleReplyActivity;
import cn.teltebex.wenling.ui.MyFavActivity;
import cn.teltebex.wenling.ui.MyFavActivity2;
import cn.teltebex.wenling.ui.MyInfoActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** Favourites: the ⋯ button toggles them, my favourites lists them per tab; then the server's toggle. */
public class FavoritesTest extends AppTestBase {

	/** taps an item's ⋯ and gives the share sheet */
	static View more(View item) {
		// The tap opens a popup, and the latest popup window on the application shadow is the
		// share sheet just shown.
		item.findViewById(R.id.img_more).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** launcher ▸ 车友圈 ▸ the first club: its threads, once that many are shown */
	static ListView clubThreads(int count) throws Exception {
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Position 2 of the launcher's side menu is the car-club list.
		shadowOf((ListView) home.findViewById(R.id.listview_menu)).performItemClick(2);
		until(() -> home.findViewById(R.id.listview_car_circle) != null);
		ListView clubs = ((PullToRefreshListView) home.findViewById(R.id.listview_car_circle)).getRefreshableView();
		until(() -> rows(clubs) == 3);
		// Clicking at the header count opens the first real club row, whatever number of headers
		// the list has.
		shadowOf(clubs).performItemClick(clubs.getHeaderViewsCount());
		CarCircleListActivity2 club = Robolectric.buildActivity(CarCircleListActivity2.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView threads = (ListView) club.findViewById(R.id.listview);
		until(() -> rows(threads) == count);
		return threads;
	}

	/** ⋯ ▸ 收藏 on row i, then again to remove it: the server and the row's flag follow */
	private static void favouriteAndRemove(ListView list, int i, String type, String id) throws Exception {
		more(row(list, i)).findViewById(R.id.img_share_fav).performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Joins the stored type and id, so thread 103 of type 2 must read `2103`. This check
		// assumes the store held no favourite before, since it looks only at entry 0.
		assertEquals(type + id, Store.list("favorites").getJSONObject(0).getString("type")
				+ Store.list("favorites").getJSONObject(0).getString("id"));
		// The label 取消收藏 in a newly opened sheet shows the row's flag changed after the list
		// reloaded.
		until(() -> "取消收藏".equals(text(more(row(list, i)), R.id.text_share_fav))); // the list reloaded

		// The same button now removes the favourite, which empties the store and turns the label
		// back to 收藏.
		more(row(list, i)).findViewById(R.id.img_share_fav).performClick();
		until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Store.list("favorites").size());
		until(() -> "收藏".equals(text(more(row(list, i)), R.id.text_share_fav)));
	}

	@Test
	public void favouriteAClubThreadAndAPresentersPostFromTheirMoreButton() throws Exception {
		login(USER);
		// Row 0 of the first club's two threads is thread 103, stored with type 2.
		favouriteAndRemove(clubThreads(2), 0, "2", "103");

		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		// Menu position 1 is the presenters' latest posts, whose first row is post 4, stored with
		// type 7.
		shadowOf((ListView) home.findViewById(R.id.listview_menu)).performItemClick(1);
		until(() -> home.findViewById(R.id.listview_host_topic) != null);
		ListView news = ((PullToRefreshListView) home.findViewById(R.id.listview_host_topic)).getRefreshableView();
		until(() -> rows(news) == 4);
		favouriteAndRemove(news, 0, "7", "4");
	}

	/** the screen the intent starts shows the item's text in its top row */
	private static void opens(Class<? extends Activity> screen, Intent intent, String content) throws Exception {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// The first row's text matching the favourited item shows the intent opened the right
		// item.
		until(() -> rows(list) > 0 && content.equals(text(row(list, 0), R.id.text_content)));
	}

	/** tab i of a my-favourites screen */
	static PullToRefreshListView tab(ViewPager pager, int i) {
		// The list inside the pager's i-th child view.
		return (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listview);
	}

	@Test
	public void myFavouritesListThemPerTabAndOpenEach() throws Exception {
		login(USER);
		// `postFAV` takes the id first and then the type, so these seed club thread 101 and
		// presenter post 4.
		YouLe.postFAV(app, "101", "2");
		YouLe.postFAV(app, "4", "7");
		SlidingBaseActivity home = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		home.findViewById(R.id.head_img).performClick();
		MyInfoActivity me = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// Reaches the favourites screen through the launcher's head image and then the `my_fav`
		// row of the profile.
		me.findViewById(R.id.my_fav).performClick();
		ActivityController<MyFavActivity2> screen = Robolectric.buildActivity(MyFavActivity2.class,
				shadowOf(me).getNextStartedActivity()).setup();
		MyFavActivity2 fav = screen.get();
		ViewPager pager = (ViewPager) fav.findViewById(R.id.viewpager);
		// Child 0 is the club-thread tab.
		ListView clubTab = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.listview)).getRefreshableView();
		until(() -> rows(clubTab) == 1);
		assertEquals("早上东辉路往城东方向堵得厉害，去上班的车友可以绕万昌路。", text(row(clubTab, 0), R.id.text_content));
		shadowOf(clubTab).performItemClick(clubTab.getHeaderViewsCount());
		opens(CarCircleReplyActivity.class, shadowOf(fav).getNextStartedActivity(), "早上东辉路往城东方向堵得厉害，去上班的车友可以绕万昌路。");

		// `text_1` selects the second tab, page 1 of the pager.
		fav.findViewById(R.id.text_1).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView hostTab = ((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.listview)).getRefreshableView();
		until(() -> rows(hostTab) == 1);
		assertEquals("今天石塘方向去看日出的车很多，注意安全。", text(row(hostTab, 0), R.id.text_content));
		shadowOf(hostTab).performItemClick(hostTab.getHeaderViewsCount());
		opens(HostTopicDetailActivity.class, shadowOf(fav).getNextStartedActivity(), "今天石塘方向去看日出的车很多，注意安全。");

		// After recreation, both tab lists are rebuilt and reloaded with one row each.
		screen.recreate(); // turned: the tabs come back
		ViewPager turned = (ViewPager) screen.get().findViewById(R.id.viewpager);
		until(() -> turned.getChildCount() == 2 && rows(tab(turned, 0).getRefreshableView()) == 1
				&& rows(tab(turned, 1).getRefreshableView()) == 1);

		// the older screen, each tab its own list, also when its first answer comes before its tabs exist
		PausedExecutorService network = new PausedExecutorService();
		// From here on, AsyncTasks queue on this executor and run only when `runAll` is called.
		ShadowPausedAsyncTask.overrideExecutor(network);
		// Only `create()` runs, so the tabs are not built yet when the queued requests are
		// answered below.
		ActivityController<MyFavActivity> old = Robolectric.buildActivity(MyFavActivity.class).create();
		network.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The remaining lifecycle steps run after the answers, then the pager is read.
		ViewPager oldPager = (ViewPager) old.start().postCreate(null).resume().visible().get().findViewById(R.id.viewpager);
		until(() -> {
			// Requests queued after the screen is shown are run again on each check.
			network.runAll();
			return oldPager.getChildCount() == 2 && rows(tab(oldPager, 1).getRefreshableView()) == 1;
		});
		assertEquals("早上东辉路往城东方向堵得厉害，去上班的车友可以绕万昌路。",
				text(row(tab(oldPager, 0).getRefreshableView(), 0), R.id.text_content));
		assertEquals("今天石塘方向去看日出的车很多，注意安全。", text(row(tab(oldPager, 1).getRefreshableView(), 0), R.id.text_content));
	}

	@Test
	public void aRowTappedWhileMyFavouritesRefreshOpensTheThreadItShows() throws Exception {
		login(USER);
		YouLe.postFAV(app, "101", "2");
		// Built without an intent: this screen needs no extras.
		MyFavActivity2 fav = Robolectric.buildActivity(MyFavActivity2.class).setup().get();
		PullToRefreshListView clubTab = tab((ViewPager) fav.findViewById(R.id.viewpager), 0);
		ListView list = clubTab.getRefreshableView();
		until(() -> rows(list) == 1);
		// The newer favourite is listed first after the next load.
		YouLe.postFAV(app, "103", "2"); // a newer one, listed first

		PausedExecutorService network = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(network);
		// The pull's request stays queued until `runAll`.
		pull(clubTab);
		// The answer has been delivered, but the main looper has not run, so the list still shows
		// the old single row.
		network.runAll(); // the answer is in, the list not yet redrawn
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		// The tap opens the thread shown in that row, 101, not the newer 103 from the undrawn
		// answer.
		assertEquals("101", shadowOf(fav).getNextStartedActivity().getStringExtra("post_id"));
		shadowOf(Looper.getMainLooper()).idle();
		// After the main looper runs, the list shows both favourites.
		assertEquals(2, rows(list));
	}
}
