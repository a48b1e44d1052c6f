/*
 * Stand-in for ShareSDK's OnekeyShare (not served by any registry). No sharing service can be reached here:
 * show() gathers the share, lets the customize callback see it, and reports it done in the notification
 * that setNotification asked for.
 */
package cn.sharesdk.onekeyshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	/** the last share made, as a sharing service would have received it */
	public static Platform lastPlatform;
	public static Platform.ShareParams lastShare;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private int notifyIcon;
	private String notifyTitle;
	private ShareContentCustomizeCallback callback;

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setImagePath(String path) {
		params.imagePath = path;
	}

	public void setImageUrl(String url) {
		params.imageUrl = url;
	}

	/**
	 * Ignored here. In OnekeyShare, silent sharing skips the edit page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		// With no platform set this stub shares to SinaWeibo, where OnekeyShare would show its
		// list of platforms instead.
		Platform plat = TencentWeibo.NAME.equals(platform) ? new TencentWeibo()
				: WechatMoments.NAME.equals(platform) ? new WechatMoments() : new SinaWeibo();
		if (callback != null) {
			callback.onShare(plat, params);
		}
		lastPlatform = plat;
		lastShare = params;
		Notification notification = new Notification.Builder(context).setSmallIcon(notifyIcon)
				.setContentTitle(notifyTitle).setContentText("分享成功").build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyIcon, notification);
	}
}
