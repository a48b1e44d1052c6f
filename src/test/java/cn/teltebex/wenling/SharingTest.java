/*
 * Posts a club thread with a photo as the presenter, then shares it from the thread's panel to
 * each of three platforms. Each round checks the platform, text and image that OnekeyShare
 * recorded and the notification it posted. The image URL from the post's reply is what every share
 * must carry. Notifications are cleared before each round, so the first one left belongs to that
 * share.
 */
package cn.teltebex.wenling;

import static cn.teltebex.wenling.FavoritesTest.clubThreads;
import static cn.teltebex.wenling.FavoritesTest.more;
import static cn.teltebex.wenling.HotTopicsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.teltebex.wenling.http_helper.YouLe;

/** Sharing a club thread from its ⋯ to Sina Weibo, Tencent Weibo and WeChat Moments. */
public class SharingTest extends AppTestBase {

	@Test
	public void shareAClubThreadToEachPlatform() throws Exception {
		login(PRESENTER);
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), ProfileTest.picture());
		String posted = YouLe.pubTopic(app, "1", "长屿硐天停车场今天免费开放。", photo.getPath(), null, 0);
		// The reply from pubTopic has three characters in front of its JSON, so substring(3) is
		// parsed to reach image_url.
		String image = JSON.parseObject(posted.substring(3)).getString("image_url");

		ListView threads = clubThreads(3);
		int[] buttons = { R.id.img_share_sina, R.id.img_share_tx, R.id.img_share_weixin };
		String[] platforms = { "SinaWeibo", "TencentWeibo", "WechatMoments" };
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 3; i++) {
			nm.cancelAll();
			more(row(threads, 1)).findViewById(buttons[i]).performClick();
			assertEquals(platforms[i], OnekeyShare.lastPlatform.getName());
			// Only the prefix is compared, since text may follow the hashtag and thread text; the
			// full text is the failure message.
			assertTrue(OnekeyShare.lastShare.text, OnekeyShare.lastShare.text.startsWith("#温岭交通广播# 长屿硐天停车场今天免费开放。"));
			assertEquals(image, OnekeyShare.lastShare.imageUrl);
			List<Notification> shown = shadowOf(nm).getAllNotifications();
			assertEquals("文领", shadowOf(shown.get(0)).getContentTitle().toString());
			assertEquals("分享成功", shadowOf(shown.get(0)).getContentText().toString());
		}
	}
}
