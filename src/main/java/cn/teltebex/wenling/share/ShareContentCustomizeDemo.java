/*
 * Hooks into the one-key share flow through ShareContentCustomizeCallback, receiving the target
 * platform and the share parameters.
 */
package cn.teltebex.wenling.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/** 分享内容回调，目前只打印分享文本  */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		System.out.println(paramsToShare.text);
	}
}
