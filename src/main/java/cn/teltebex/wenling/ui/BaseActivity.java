/*
 * Base activity that supplies shared behaviour: Umeng session tracking paired in onResume and
 * onPause, cleanup of a share popup and a dialog owned by subclasses, keyboard hiding, navigation
 * helpers to the coupon detail and reply screens, a toast for lottery draws outside their time
 * window, and an image-loading listener that fades images in.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.info.LotteryActivity;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	public boolean isLoadingLotteries = false;

	/**
	 * Resolves to the runtime subclass, giving for example "class
	 * cn.teltebex.wenling.ui.AuthPageActivity".
	 */
	private String TAG = "" + String.valueOf(getClass());
	PopupShare popupWindow;
	Dialog dialog;

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		// Any share popup left open when the activity was paused is closed on return.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both references are cleared after dismissal so a destroyed activity no longer holds
		// them.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 关闭软键盘
	 */
	public void hideInputEdit1() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	public void enterCouponDetailInfoActivity(String key, String values) {
		Intent intent = new Intent(this, CouponDetailInfoActivity.class);
		intent.putExtra(key, values);
		IntentUtil.start_activity(this, intent);
	}

	/** 回复 热点话题 */
	public void reply_hot_topic(Activity activity, String topic_id,
			String user_name) {
		Intent intent = new Intent(activity, SubmitActivity2.class);
		intent.putExtra("PUBLISH_HOT_REPLY", true);
		// Concatenating with "" turns the id into a string, so a null id is sent as "null".
		intent.putExtra("PUBLISH_HOT_REPLY_TOPIC_ID", topic_id + "");
		if (!TextUtils.isEmpty(user_name)) {
			intent.putExtra("PUBLISH_USER", user_name);
		}
		// The activity is started from this activity, but the slide transition is applied to the
		// activity passed in.
		startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/** 不在抽奖时间内，显示Toast */
	public void showNotInTime(LotteryActivity data) {
		String start_date = OtherUtil.changeTime(data.start_date);
		String end_date = OtherUtil.changeTime(data.end_date);
		// A midnight end time is displayed as 24:00, so a start of 08:00 and an end of 00:00 read
		// "08:00~24:00".
		if (end_date.equals("00:00")) {
			end_date = "24:00";
		}
		String toast = "现在为非活动时间段，邀请您于 " + start_date + "~" + end_date + " 幸运抽奖！";
		ToastUtil.show(getApplicationContext(), toast);
	}

	private void log(String... e) {
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The image fades in over 2000 ms, but only when a bitmap was actually decoded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				FadeInBitmapDisplayer.animate(imageView, 2000);
			}
		}

	}

}
