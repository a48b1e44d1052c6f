/*
 * Stand-in for afinal (net.tsz.afinal), which no registry serves. download really fetches the url into the
 * target file on a background thread, always the whole file (isResume is ignored: the backend replacement
 * answers no Range request), telling onStart, onLoading (at most once a second, when the length is known),
 * onSuccess and onFailure on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					if (code != 200) {
						throw new Exception("HTTP " + code);
					}
					final long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0, last = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						long now = System.currentTimeMillis();
						if (total > 0 && (now - last >= 1000 || done == total)) {
							last = now;
							final long current = done;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, current);
								}
							});
						}
					}
					out.close();
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
