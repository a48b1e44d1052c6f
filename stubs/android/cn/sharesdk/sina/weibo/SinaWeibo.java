/* Stand-in for ShareSDK's SinaWeibo platform (not served by any registry). */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 1;
	}
}
