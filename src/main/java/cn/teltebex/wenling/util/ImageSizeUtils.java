/*
 * Fits an ImageView to the screen width. An image wider than MyApplication.screenWith is laid out
 * full width, with its height scaled in proportion, and gets a size query added to its URL. A
 * narrower image keeps its own size, is centered horizontally, and its URL is returned unchanged.
 */
package cn.teltebex.wenling.util;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltebex.wenling.managerData.MyApplication;

/**
 * 对图片的宽高进行修正 宽大于屏幕的按比例缩放，小于屏幕的不缩放
 * 
 */
public class ImageSizeUtils {
	public static String setImageSize(final ImageView img_thum, int width,
			int height, String imgUrl) {
		// The view's layout params must be LinearLayout.LayoutParams, or this cast throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_thum
				.getLayoutParams();
		// 如果宽大于屏幕的进行设置
		String imgurl = null;
		if (width > MyApplication.screenWith) {
			int w = MyApplication.screenWith;
			// Example: screen 720 and image 1440x900 give h = 720*900/1440 = 450. Multiplying
			// first means the result is cut down only once, at the division.
			int h = MyApplication.screenWith * height / width;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = h;
			LogDebug.d(">>>> 全屏图片" + h);
			imgurl = imgUrl + "?imageView/1/w/" + w + "/h/" + h + "/q/100";
		} else {
			LogDebug.d(">>>> 居中图片");
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			imgurl = imgUrl;
		}
		img_thum.setLayoutParams(layoutParams);

		return imgurl;
	}
	
}
