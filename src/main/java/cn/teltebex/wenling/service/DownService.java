/*
 * Downloads APK files in a started service, giving each download a notification whose custom view
 * shows progress and, on success, opens the package installer when tapped. onStartCommand reads a
 * URL and name from the intent, skips URLs already in hashMap, and hands new ones to downApp with
 * an id from downIndex. downApp posts the notification, and the download callbacks then update and
 * repost that same Notification object. downIndex also counts running downloads: each success or
 * failure lowers it, and the service stops itself at zero.
 */
package cn.teltebex.wenling.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.MyApplication;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	NotificationManager mNotificationManager;

	/**
	 * Maps each requested URL to its notification id; a URL stays mapped after success, so it is
	 * ignored until the service is recreated, while failure removes it.
	 */
	HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
	int downIndex = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {// 被系统杀掉后重启：没有要下载的
			stopSelf();
			return START_NOT_STICKY;
		}
		String apkurl = intent.getStringExtra("URL");
		String name = intent.getStringExtra("name");

		// Example: URLs A then B get ids 1 and 2 with downIndex at 2; sending A again while mapped
		// does nothing.
		if (hashMap.get(apkurl) == null) {
			downIndex++;
			hashMap.put(apkurl, downIndex);
			int NOTIFY_ID = downIndex;
			downApp(apkurl, name, NOTIFY_ID);
			log(apkurl + "  " + name + " " + NOTIFY_ID);
		}
		// Restart behaviour is left to the base Service; a restart with no pending intent arrives
		// as null and is handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	private void downApp(final String apkurl, final String name, final int NOTIFY_ID) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(R.drawable.ico_msg,
				"开始下载" + name, System.currentTimeMillis());
		// The ongoing flag stops the user from clearing the notification while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_down);
		contentView.setTextViewText(R.id.text_title, "开始下载" + name);
		notification.contentView = contentView;
		mNotificationManager.notify(NOTIFY_ID, notification);

		FinalHttp fh = new FinalHttp();
		String path = MyApplication.cacheDirPath + name+ ".apk";
		AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				log("下载成功" + t.getAbsoluteFile());
				RemoteViews contentView = notification.contentView;
				contentView.setTextViewText(R.id.text_title, "下载成功。点击进行安装。");
				contentView.setProgressBar(R.id.progress, 100, 100, false);

				// Switches from ongoing to auto-cancel so the finished notification goes away when
				// tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed to start an activity from a context outside any activity
				// task, as here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(t),
						"application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);
				notification.contentIntent = contentIntent;
				mNotificationManager.notify(NOTIFY_ID, notification);

				// The download that brings the count to zero stops the service.
				downIndex--;
				if (downIndex == 0)
					stopSelf();

			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Dividing as double avoids integer truncation: count 2,000,000 and current
				// 500,000 give 25.
				int process = (int) ((double) current / count * 100);

				log("正在下载呢" + process+"  "+count+"  "+current );

				RemoteViews contentView = notification.contentView;
				contentView.setTextViewText(R.id.text_title, "正在下载" + name
						+ ":" + process + "%");
				contentView.setProgressBar(R.id.progress, 100, process, false);
				mNotificationManager.notify(NOTIFY_ID, notification);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				log("下载失败");
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				RemoteViews contentView = notification.contentView;
				contentView.setTextViewText(R.id.text_title, "下载失败");
				mNotificationManager.notify(NOTIFY_ID, notification);

				hashMap.remove(apkurl);// 可以再次下载
				downIndex--;
				if (downIndex == 0)
					stopSelf();
			}
		};
		
		
		// Any file already at this path is removed first so the download writes a new one.
		File file=new File(path);
		if(file.exists()){
			file.delete();
		}
		log(path);
		fh.download(apkurl,path , true, ajaxCallBack);
	}

	private String TAG=""+getClass().toString();
	private void log(String... str) {
	}
}
