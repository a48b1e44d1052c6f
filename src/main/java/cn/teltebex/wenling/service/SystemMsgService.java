package cn.teltebex.wenling.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统消息：app 运行时定时向服务器取未读数，放在 MSGbadge 里给菜单显示
 */
public class SystemMsgService extends Service {
	/** 未读系统消息数，退出登录时清零 */
	public static int MSGbadge = 0;
	private static final long PERIOD = 60 * 1000;
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkMsg();
			}
		}, 0, PERIOD);
	}

	private void checkMsg() {
		// TODO issue 13: MSGbadge = 未读数，取自 YouLe.getSysMsg(this, 1)
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
