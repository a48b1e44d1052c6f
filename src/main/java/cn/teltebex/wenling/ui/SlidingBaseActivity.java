/*
 * Main screen: a SlidingMenu with MainMenuFragment behind and one section fragment in front.
 * onCreate builds the menu, starts SystemMsgService and opens section 0, and the menu calls
 * onArticleSelected to switch sections. While the activity is resumed, showBadge copies the
 * service's static unread count into the menu once a second.
 */
package cn.teltebex.wenling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.service.SystemMsgService;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 主界面：左边侧滑菜单，右边为所选栏目的内容
 */
public class SlidingBaseActivity extends SlidingFragmentActivity implements MainMenuFragment.MenuSelect {
	private MainMenuFragment menuFragment;
	private Handler handler = new Handler();
	/** 正在显示的栏目 */
	private int mPosition = -1;

	/** 菜单“消息”一栏的未读数，每秒按 SystemMsgService.MSGbadge 刷新 */
	private Runnable showBadge = new Runnable() {
		@Override
		public void run() {
			// The menu fragment's views may not exist yet, for example before the transaction
			// committed in onCreate has run, so a null lay_menu5 just skips this tick.
			if (menuFragment.lay_menu5 != null) {
				menuFragment.text_no_menu5.setText("" + SystemMsgService.MSGbadge);
				menuFragment.lay_menu5.setVisibility(SystemMsgService.MSGbadge > 0 ? View.VISIBLE : View.GONE);
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_frame);
		setBehindContentView(R.layout.menu_frame);
		menuFragment = new MainMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();
		// Starting an already running service does not create it again, so polling is not
		// duplicated when this activity is recreated.
		startService(new Intent(this, SystemMsgService.class));

		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset));
		// mPosition starts at -1, so this first call always builds section 0.
		onArticleSelected(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(showBadge);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(showBadge);
	}

	/** 菜单选中某一栏 */
	@Override
	public void onArticleSelected(int position) {
		// 正在显示的栏目不再重建(路况页里的地图不能重复加载)
		if (position == mPosition) {
			showContent();
			return;
		}
		// The index is stored before the switch, so a value outside 0 to 7 leaves the current
		// fragment on screen but is still recorded.
		mPosition = position;
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new RoadListFragment2();
			break;
		case 1:
			fragment = new HostSpaceListFragment();
			break;
		case 2:
			fragment = new CarCircleFragment();
			break;
		case 3:
			fragment = new CouponFragment();
			break;
		case 4:
			fragment = new ChouJianMarqueeFragment();
			break;
		case 5:
			fragment = new SysMsgFragment();
			break;
		case 6:
			fragment = new SetFragment();
			break;
		case 7:
			fragment = new HotTopicFragment();
			break;
		}
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
		// 有的栏目会关掉侧滑，切换时恢复
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		showContent();
	}
}
