/*
 * Base for FragmentActivity screens that gives them a shared image-loading listener. The listener
 * fades a loaded bitmap into its ImageView over 2000 ms and skips the animation when loading
 * produced no bitmap.
 */
package cn.teltebex.wenling.ui;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BaseFragmentActivity extends FragmentActivity {
	AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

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

}
