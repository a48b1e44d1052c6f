package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Server;
import backend.Store;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.ui.MyInfoActivity;
import cn.teltebex.wenling.ui.SlidingBaseActivity;

/** My centre, my profile and other users' pages. */
public class ProfileTest extends AppTestBase {

	/** a small picture as a camera or the server would hold it */
	static byte[] picture() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** the launcher's menu avatar, tapped: my centre */
	private MyInfoActivity openMyCentre() {
		SlidingBaseActivity launcher = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
		launcher.findViewById(R.id.head_img).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** the picture loaded, in place of the placeholder (a colour) */
	static boolean shown(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		return drawable != null && !(drawable instanceof ColorDrawable);
	}

	@Test
	public void myCentreShowsWhatTheServerHolds() throws Exception {
		login(USER);
		JSONObject me = Store.find("users", "user_id", "1");
		me.put("points", "35");
		Store.files.put("avatar/1.jpg", picture());
		Store.files.put("cover/1.jpg", picture());
		me.getJSONObject("profile").put("avatar_url", Server.url("files/avatar/1.jpg"));
		me.getJSONObject("profile").put("cover_url", Server.url("files/cover/1.jpg"));

		MyInfoActivity first = openMyCentre();
		assertEquals("小王", text(first, R.id.text_title));
		assertEquals("贡献值:20", text(first, R.id.text_title_points));
		until(() -> Utility.mSession.getPoints().equals("35")); // getMeInfo refreshed the session

		MyInfoActivity again = openMyCentre();
		assertEquals("贡献值:35", text(again, R.id.text_title_points));
		until(() -> shown(again, R.id.my_set_head) && shown(again, R.id.my_set_head_bg));
	}

	/** takes a picture with the camera the screen asked for and hands it back */
	private static void takePhoto(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), picture());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void avatarAndCoverAreUploadedAndShown() throws Exception {
		login(USER);
		MyInfoActivity activity = openMyCentre();

		activity.findViewById(R.id.my_set_head).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("设置用户头像", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
		popup.findViewById(R.id.btn_first).performClick();
		takePhoto(activity);
		until(() -> shown(activity, R.id.my_set_head));

		View cover = activity.findViewById(R.id.my_set_head_bg);
		long down = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("设置用户背景", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
		popup.findViewById(R.id.btn_first).performClick();
		takePhoto(activity);
		until(() -> shown(activity, R.id.my_set_head_bg));

		JSONObject profile = Store.find("users", "user_id", "1").getJSONObject("profile");
		assertEquals(profile.getString("avatar_url"), Utility.mSession.getMe().getAvaUrl());
		assertEquals(profile.getString("cover_url"), Utility.mSession.getCoverUrl());
		String key = profile.getString("cover_url").substring(Server.url("files/").length());
		assertTrue(Arrays.equals(picture(), Store.files.get(key)));
	}
}
