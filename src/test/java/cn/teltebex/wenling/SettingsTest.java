/*
 * Drives the settings screens through Robolectric and checks what each row leads to. The rows
 * covered are the voice-notice switch after a fresh session, clearing the image and voice caches,
 * the update check, taxi applications saved in Store, the about, rating and feedback screens, and
 * DownService's download notification. Tests build activities or the service directly and click
 * views by id. They wait with until for work that ends off the main thread before reading toasts,
 * files, Store rows or the notification manager.
 */
package cn.teltebex.wenling;

import static cn.teltebex.wenling.AccountsTest.settings;
import static cn.teltebex.wenling.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.YLSession;
import cn.teltebex.wenling.service.DownService;
import cn.teltebex.wenling.ui.AboutActivity;
import cn.teltebex.wenling.ui.ApplyTaxiActivity;
import cn.teltebex.wenling.ui.CommentAPPActivity;
import cn.teltebex.wenling.ui.FeedBackActivity;
import cn.teltebex.wenling.ui.SetActivity;
import cn.teltebex.wenling.ui.SettingActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;
import cn.teltebex.wenling.ui.set.VoiceSetActivity;

/** Settings: message sound, cache, update check, taxi application, about/feedback/rating, downloads. */
public class SettingsTest extends AppTestBase {

	@Test
	public void messageSoundIsKeptAcrossRestarts() {
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_msg_notice).performClick();
		VoiceSetActivity voice = next(home, VoiceSetActivity.class).get();
		assertEquals("声音开启", text(voice, R.id.text_voice));
		voice.findViewById(R.id.voice_checkbox).performClick();
		assertEquals("声音关闭", text(voice, R.id.text_voice));

		Utility.mSession = new YLSession(app); // 重新启动：MyApplication 重新读出会话
		// SettingActivity is built fresh rather than reusing home, so the voice screen it opens
		// can only show the switch as the new session read it back; an unsaved change would show
		// as "声音开启" again.
		SettingActivity old = Robolectric.buildActivity(SettingActivity.class).setup().get();
		old.findViewById(R.id.set_msg_notice).performClick();
		voice = next(old, VoiceSetActivity.class).get();
		assertFalse(((CheckBox) voice.findViewById(R.id.voice_checkbox)).isChecked());
		assertEquals("声音关闭", text(voice, R.id.text_voice));
	}

	@Test
	public void clearCacheEmptiesImageAndVoiceCache() throws Exception {
		// A disk-cache file for one image URL and an .amr file in the app cache dir are written
		// first, so clearing can be seen as their removal; one byte each is enough content.
		File image = ImageLoader.getInstance().getDiskCache().get("http://127.0.0.1:8787/files/a.jpg");
		File voice = new File(MyApplication.cacheDirPath + "123.amr");
		Files.write(image.toPath(), new byte[] { 1 });
		Files.write(voice.toPath(), new byte[] { 2 });

		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
		// Idling the main looper runs what the activity queued during setup before the clear-cache
		// row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		set.findViewById(R.id.set_clear_cache).performClick();
		// Clearing starts only after the dialog's OK button is pressed, and its success toast is
		// awaited because the deletion does not finish within the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		until(() -> "成功清除缓存！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(image.exists());
		assertFalse(voice.exists());
	}

	@Test
	public void checkForUpdatesSaysNoUpdate() {
		settings().findViewById(R.id.set_update_app).performClick();
		// Idled so that the toast with the update answer is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckAndClearCacheAnsweredAfterLeavingTheSettings() throws Exception {
		File voice = new File(MyApplication.cacheDirPath + "123.amr");
		Files.write(voice.toPath(), new byte[] { 2 });
		ActivityController<SlidingBaseActivity> home = Robolectric.buildActivity(SlidingBaseActivity.class).setup();
		// Item 6 of the side menu shows the settings inside the home activity itself, which is why
		// the setting rows are then found on home and not on a new activity.
		shadowOf((ListView) home.get().findViewById(R.id.listview_menu)).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		home.get().findViewById(R.id.set_update_app).performClick();
		home.get().findViewById(R.id.set_clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		home.pause().stop().destroy(); // left before the answers
		// The voice file vanishing shows that the cleaning ran to its end even though the screen
		// that started it is gone.
		until(() -> !voice.exists());
		Thread.sleep(100); // the cleaning reports once done
		shadowOf(Looper.getMainLooper()).idle();
		// No toast may appear: neither the update answer nor the cleaning report is shown once the
		// activity has been destroyed.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void taxiApplicationIsPrefilledAndOnlyOnce() throws Exception {
		login(USER);
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_apply_my_type).performClick();
		ApplyTaxiActivity apply = next(home, ApplyTaxiActivity.class).get();
		type(apply, R.id.add_car_circle_name, "王师傅");
		type(apply, R.id.add_car_circle_tel, "13800000001");
		type(apply, R.id.add_car_circle_car_no, "浙J·T1234");
		type(apply, R.id.add_car_circle_yunying_no, "WL2014001");
		type(apply, R.id.add_car_circle_campany, "温岭出租车公司");
		apply.findViewById(R.id.add_car_circle_ok).performClick();
		// The form closes itself once the application is accepted, and the taxi row stored for
		// user id 1 confirms that the plate number was sent.
		until(() -> apply.isFinishing());
		assertEquals("申请成功，请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals("浙J·T1234", Store.find("taxis", "user_id", "1").getString("plate_number"));

		home.findViewById(R.id.set_apply_my_type).performClick();
		ApplyTaxiActivity again = next(home, ApplyTaxiActivity.class).get();
		// On the second opening the pending application is loaded, the title gains "[审核中]" and the
		// fields are filled in again, shown here by the operating number.
		until(() -> text(again, R.id.head_title_text).endsWith("[审核中]"));
		assertEquals("WL2014001", text(again, R.id.add_car_circle_yunying_no));
		shadowOf(again).setCurrentFocus(again.findViewById(R.id.add_car_circle_name));
		// Sending a pending application again is refused with a toast, and the form still closes.
		again.findViewById(R.id.add_car_circle_ok).performClick();
		until(() -> again.isFinishing());
		assertEquals("您已申请过，正在审核中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutFeedbackAndRatingOpenFromTheirRows() throws Exception {
		login(USER);
		SlidingBaseActivity home = settings();
		home.findViewById(R.id.set_about_wenling).performClick();
		assertEquals("版本号：1.0", text(next(home, AboutActivity.class).get(), R.id.text_version));

		home.findViewById(R.id.set_app_commet).performClick();
		CommentAPPActivity rate = next(home, CommentAPPActivity.class).get();
		// The rating screen starts a market URI for this package, read from the next activity it
		// started.
		assertEquals("market://details?id=cn.teltebex.wenling", shadowOf(rate).getNextStartedActivity().getDataString());

		home.findViewById(R.id.set_feedback).performClick();
		FeedBackActivity feedback = next(home, FeedBackActivity.class).get();
		// An empty feedback is refused with a toast and the screen stays open; only after text is
		// entered does sending close it and save a feedback row for user 1.
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("希望多报报九龙大道的路况");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		until(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertEquals("希望多报报九龙大道的路况", Store.find("feedback", "user_id", "1").getString("content"));
	}

	@Test
	public void downServiceDownloadsWithItsNotification() throws Exception {
		// 50000 zero bytes are put at the path that api_base_url plus "files/" points to, so the
		// finished file must be exactly that long.
		Store.files.put("apps/wenling.apk", new byte[50000]);
		Intent intent = new Intent(app, DownService.class).putExtra("name", "文领")
				.putExtra("URL", app.getString(R.string.api_base_url) + "files/apps/wenling.apk");
		DownService service = Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1).get();

		File apk = new File(MyApplication.cacheDirPath + "文领.apk");
		// The service stops itself once the download ends, which marks when the file and the
		// notification can be checked.
		until(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(50000, apk.length());
		// Notification id 1 carries the download's custom view, and its title reports the outcome.
		assertEquals("下载成功。点击进行安装。", downTitle(1));
	}

	@Test
	public void downServiceStopsAfterAFailedDownloadOrARestartAndTriesAgain() throws Exception {
		Intent intent = new Intent(app, DownService.class).putExtra("name", "文领")
				.putExtra("URL", app.getString(R.string.api_base_url) + "files/apps/wenling.apk");
		ServiceController<DownService> down = Robolectric.buildService(DownService.class, intent).create();
		DownService service = down.startCommand(0, 1).get(); // 服务器上还没有这个文件
		until(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("下载失败", downTitle(1));

		Store.files.put("apps/wenling.apk", new byte[50000]);
		down.startCommand(0, 2); // 再下载一次
		// The same notification id 1 is reused, its title changing from the failure text to the
		// success text.
		until(() -> "下载成功。点击进行安装。".equals(downTitle(1)));
		assertEquals(50000, new File(MyApplication.cacheDirPath + "文领.apk").length());

		DownService restarted = Robolectric.buildService(DownService.class).create().get();
		restarted.onStartCommand(null, 0, 1); // 被系统杀掉后重启，不带 intent
		// Checked without until, so the stop must happen within onStartCommand itself.
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	/**
	 * Reads the title of notification id by applying its RemoteViews into a throwaway FrameLayout
	 * and taking the text of text_title.
	 */
	private String downTitle(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return ((TextView) shadowOf(nm).getNotification(id).contentView.apply(app, new FrameLayout(app))
				.findViewById(R.id.text_title)).getText().toString();
	}
}
