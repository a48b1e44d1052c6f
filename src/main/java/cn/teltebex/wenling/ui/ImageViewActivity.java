/*
 * Full-screen, zoomable viewer for a single image whose address arrives in the "URL" intent extra.
 * onCreate builds the display options, finds the views and then starts the load. The loader's
 * listener switches between the progress bar and the image. A single tap or the back key closes
 * the screen with a fade.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageViewActivity extends Activity {
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageViewTouch imageView;
	private ProgressBar progressBarl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgeview);
		// If the extra is missing, url is null and ImageLoader shows the empty-uri drawable set
		// below.
		url = getIntent().getStringExtra("URL");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Must run before loadingImg because the loading listener touches both views.
		initView();
		loadingImg();
		LogUtil.t(">>>" + url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishtheactivity();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void loadingImg() {

		imageLoader.displayImage(url, imageView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The image stays hidden while loading so only the progress bar is
						// visible.
						progressBarl.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Only a toast is shown; the views stay as onLoadingStarted left them,
						// with the progress bar visible.
						ToastUtil.show(getApplicationContext(), "对不起图片加载失败");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBarl.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBarl.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
					}
				});
	}

	String url;

	private void initView() {

		progressBarl = (ProgressBar) findViewById(R.id.progressbar);
		imageView = (ImageViewTouch) findViewById(R.id.imageView);
		// Scales the image so all of it fits the screen before any zooming.
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				Log.d("ImageViewActivity", "点击了屏幕上面的Img");
				finishtheactivity();
			}
		});

	}

	private void finishtheactivity() {
		finish();
		// Called after finish so the closing transition uses the fade instead of the default
		// animation.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out); // Activity切换的fade
	}
}
