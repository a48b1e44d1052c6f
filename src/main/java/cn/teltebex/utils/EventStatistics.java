/*
 * Each method reports one MobclickAgent event with no extra attributes, using its own method name
 * as the event id, so one call from a screen counts one visit to that section. The methods share
 * no state, and the given Context is only passed on to the library.
 */
package cn.teltebex.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计：各栏目的访问次数
 */
public class EventStatistics {

	public static void kUMClubCount(Context context) {
		MobclickAgent.onEvent(context, "kUMClubCount");
	}

	public static void kUMCouponCount(Context context) {
		MobclickAgent.onEvent(context, "kUMCouponCount");
	}

	public static void kUMHotTopicCount(Context context) {
		MobclickAgent.onEvent(context, "kUMHotTopicCount");
	}

	public static void kUMLotteryCount(Context context) {
		MobclickAgent.onEvent(context, "kUMLotteryCount");
	}

	public static void kUMMessageCount(Context context) {
		MobclickAgent.onEvent(context, "kUMMessageCount");
	}

	public static void kUMMyCouponCount(Context context) {
		MobclickAgent.onEvent(context, "kUMMyCouponCount");
	}

	/**
	 * The event id string must stay exactly as written, spelling included; changing it would count
	 * visits under a different event.
	 */
	public static void kUMNearybyCouponCount(Context context) {
		MobclickAgent.onEvent(context, "kUMNearybyCouponCount");
	}

	public static void kUMSettingCount(Context context) {
		MobclickAgent.onEvent(context, "kUMSettingCount");
	}

	public static void kUMShakeCount(Context context) {
		MobclickAgent.onEvent(context, "kUMShakeCount");
	}

	public static void kUMSpaceCount(Context context) {
		MobclickAgent.onEvent(context, "kUMSpaceCount");
	}

	public static void kUMTrafficCount(Context context) {
		MobclickAgent.onEvent(context, "kUMTrafficCount");
	}
}
