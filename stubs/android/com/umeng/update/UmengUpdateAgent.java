/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves. No update service can be
 * reached here: update() always answers "no update" (status 1) to the listener, on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/** 从不会有新版本，也就没有弹窗 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	/** 只在有新版本时调用，这里从不会有 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
