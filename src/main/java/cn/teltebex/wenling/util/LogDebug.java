package cn.teltebex.wenling.util;

import android.util.Log;

/**
 * 调试日志，统一的 tag
 */
public class LogDebug {
	private static final String TAG = "wenling";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
