/*
 * Starts and finishes activities with screen transition animations. The start_activity overloads
 * and back_activity use the push_left and push_right animation pairs, and start_to_img opens
 * ImageViewActivity with the platform fade.
 */
package cn.teltebex.wenling.util;

import android.app.Activity;
import android.content.Intent;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.ui.ImageViewActivity;

/**
 * 页面跳转，带左右滑动动画
 */
public class IntentUtil {

	public static void start_activity(Activity activity, Class<?> cls) {
		start_activity(activity, new Intent(activity, cls));
	}

	public static void start_activity(Activity activity, Intent intent) {
		// overridePendingTransition must come right after startActivity or finish, because Android
		// applies it only to the transition just requested.
		activity.startActivity(intent);
		overridePendingTransitionLeft(activity);
	}

	/** 返回上一页 */
	public static void back_activity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 查看大图 */
	public static void start_to_img(Activity activity, String url) {
		Intent intent = new Intent(activity, ImageViewActivity.class);
		// The receiving screen has to read the image address under this same "URL" key.
		intent.putExtra("URL", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void overridePendingTransitionLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
