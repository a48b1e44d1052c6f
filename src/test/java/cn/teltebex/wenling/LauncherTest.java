/*
 * Checks the launcher: the package's launch Intent resolves to SlidingBaseActivity, whose content
 * frame starts with RoadListFragment2, and sliding-menu rows swap fragments in that frame. Each
 * click is followed by idling the main looper so that posted fragment work runs before the frame
 * is queried.
 */
package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import cn.teltebex.wenling.ui.RoadListFragment2;
import cn.teltebex.wenling.ui.SetFragment;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** The launcher: the menu lists its rows and a row puts its fragment in the content frame. */
public class LauncherTest extends AppTestBase {

	@Test
	public void menuRowsSwitchTheContent() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SlidingBaseActivity.class.getName(), launch.getComponent().getClassName());
		SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment road = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(road instanceof RoadListFragment2);

		ListView menu = (ListView) activity.findViewById(R.id.listview_menu);
		// Eight rows, positions 0 to 7; the last, 互动话题, is the one the other tests open by index
		// 7.
		assertEquals(8, menu.getAdapter().getCount());
		TextView last = (TextView) menu.getAdapter().getView(7, null, menu).findViewById(R.id.tv_menu1);
		assertEquals("互动话题", last.getText().toString());

		shadowOf(menu).performItemClick(0); // the row already shown stays as it is
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame, not just a type check, shows that no new fragment instance replaced it.
		assertSame(road, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

		// The touch mode is set to NONE first, so the later check shows that picking a row
		// restores TOUCHMODE_FULLSCREEN.
		activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		activity.toggle();
		// Row 6 shows SetFragment, and picking it also closes the menu that toggle opened.
		shadowOf(menu).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SetFragment);
		assertEquals(SlidingMenu.TOUCHMODE_FULLSCREEN, activity.getSlidingMenu().getTouchModeAbove());
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}
}
