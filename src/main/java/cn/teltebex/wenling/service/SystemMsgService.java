/*
 * Polls the server for the unread system message count once a minute while the service exists. It
 * publishes the count in the static MSGbadge, which SlidingBaseActivity reads directly.
 */
package cn.teltebex.wenling.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.teltebex.wenling.http_helper.YouLe;

import com.alibaba.fastjson.JSON;

/**
 * 系统消息：app 运行时定时向服务器取未读数，放在 MSGbadge 里给菜单显示
 */
public class SystemMsgService extends Service {
	/** 未读系统消息数，退出登录时清零 */
	public static int MSGbadge = 0;
	private static final long PERIOD = 60 * 1000;
	private Handler handler = new Handler();

	private Runnable checkMsg = new Runnable() {
		@Override
		public void run() {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return YouLe.getSysMsg(1);
				}

				@Override
				protected void onPostExecute(String res) {
					if (!TextUtils.isEmpty(res)) {
						// Runs on the main thread; an empty response keeps the previous count.
						MSGbadge = JSON.parseObject(res).getIntValue("system_unread");
					}
				}
			}.execute();
			// The next poll is scheduled right after the request starts, not when it finishes, so
			// polls stay about PERIOD apart even if a response is slow.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(checkMsg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending callback ends the polling loop.
		handler.removeCallbacks(checkMsg);
	}
}
