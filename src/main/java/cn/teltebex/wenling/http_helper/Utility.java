package cn.teltebex.wenling.http_helper;

import android.text.TextUtils;

import cn.teltebex.wenling.managerData.SharedPref.YLSession;

/**
 * 当前用户会话
 */
public class Utility {
	public static YLSession mSession;

	/** 是否已登录 */
	public static boolean hasToken() {
		return mSession != null && !TextUtils.isEmpty(mSession.getToken());
	}
}
