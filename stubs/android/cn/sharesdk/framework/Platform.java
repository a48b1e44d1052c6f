/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a vendor sharing and sign-in service that no registry
 * serves. No Weibo can be reached here: showUser signs in at once as the account given by the system properties
 * sharesdk.<Name>.uid and sharesdk.<Name>.nickname (defaults "10001" and "<Name>用户"), keeps it in the PlatformDb
 * and reports onComplete on a worker thread, as the service does.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener listener;

	public abstract String getName();

	/** 1 SinaWeibo, 2 TencentWeibo, 3 WechatMoments */
	public abstract int getId();

	public PlatformDb getDb() {
		return new PlatformDb(ShareSDK.context, getName());
	}

	/** signed in */
	public boolean isValid() {
		return getDb().getUserId() != null;
	}

	/** signs out */
	public void removeAccount() {
		getDb().clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** signs in (when needed) and reports the user's profile */
	public void showUser(String account) {
		// Ignores account here; ShareSDK reports that account's profile, or the signed-in user's
		// when it is null.
		new Thread() {
			public void run() {
				String name = Platform.this.getName();
				String uid = System.getProperty("sharesdk." + name + ".uid", "10001");
				String nickname = System.getProperty("sharesdk." + name + ".nickname", name + "用户");
				getDb().save(uid, nickname);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", uid);
				res.put("nickname", nickname);
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		}.start();
	}

	/** what is shared: filled by OnekeyShare, handed to ShareContentCustomizeCallback */
	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
	}
}
