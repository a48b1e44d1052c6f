/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), a vendor sharing and sign-in service that
 * no registry serves: it hands out the platforms, which keep their sign-in in the app's SharedPreferences.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void stopSDK(Context ctx) {
	}

	/** the platform of that name, or null when there is none */
	public static Platform getPlatform(Context ctx, String name) {
		initSDK(ctx);
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}
}
