/* Stand-in for ShareSDK's TencentWeibo platform (not served by any registry). */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 2;
	}
}
