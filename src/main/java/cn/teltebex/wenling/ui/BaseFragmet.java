/*
 * Fragment counterpart of BaseActivity. It dismisses a subclass-owned share popup on resume, and
 * both the popup and the dialog on destroy. It shows the out-of-hours lottery toast for two
 * activity data types, and provides two image-loading listeners: one that fades images in and one
 * that shows them centred at their own size before fading.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import cn.teltebex.view.PopupShare;
import cn.teltebex.wenling.managerData.info.LotteryActivity;
import cn.teltebex.wenling.managerData.info.LotteryActivity2;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BaseFragmet extends Fragment {
	Dialog dialog;
	PopupShare popupWindow;

	AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	AnimateImageSizeDisplayListener animateImageSizeDisplayListener = new AnimateImageSizeDisplayListener();

	public boolean isLoadingLotteries = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes a share popup left open while the fragment was paused.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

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
	 * Both overloads build the same message. getActivity() supplies the context, so the fragment
	 * must be attached when they are called.
	 */
	public void showNotInTime(LotteryActivity2 data) {
		String start_date = OtherUtil.changeTime(data.start_date);
		String end_date = OtherUtil.changeTime(data.end_date);
		// A 00:00 end is displayed as 24:00, so the range reads through to the end of the day.
		if (end_date.equals("00:00")) {
			end_date = "24:00";
		}
		String toast = "现在为非活动时间段，邀请您于 " + start_date + "~" + end_date + " 幸运抽奖！";
		ToastUtil.show(getActivity(), toast);
	}

	public void showNotInTime(LotteryActivity data) {
		String start_date = OtherUtil.changeTime(data.start_date);
		String end_date = OtherUtil.changeTime(data.end_date);
		if (end_date.equals("00:00")) {
			end_date = "24:00";
		}
		String toast = "现在为非活动时间段，邀请您于 " + start_date + "~" + end_date + " 幸运抽奖！";
		ToastUtil.show(getActivity(), toast);
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				FadeInBitmapDisplayer.animate(imageView, 2000);
			}
		}

	}

	/**
	 * 指定图片大小
	 */

	public class AnimateImageSizeDisplayListener extends
			SimpleImageLoadingListener {
		int width = 0;
		int height = 0;

		/**
		 * Stores the size and returns this, so the call can sit inline wherever a listener is
		 * expected.
		 */
		public SimpleImageLoadingListener setTheImageSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// CENTER shows the bitmap at its own pixel size without scaling, centred in the
				// view. The bitmap is set explicitly before the fade starts.
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageBitmap(loadedImage);
				imageView.invalidate();
				FadeInBitmapDisplayer.animate(imageView, 2000);
			}
		}

	}

}
