/*
 * Global holder for the session store and the current token. hasToken only checks that a token is
 * present, while isSessionValid also compares expires_at, as epoch milliseconds, with the clock.
 */
package cn.teltebex.wenling.http_helper;

import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.managerData.info.AccessToken;

/**
 * 当前用户会话和令牌
 */
public class Utility {
	public static YLSession mSession;
	public static AccessToken mToken;

	/** 是否已登录 */
	public static boolean hasToken() {
		return mToken != null;
	}

	/** 令牌是否还在有效期内 */
	public static boolean isSessionValid() {
		return mToken != null && System.currentTimeMillis() < mToken.expires_at;
	}
}
