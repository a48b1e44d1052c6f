/*
 * Displays the coupon's QR image, loaded from the URL passed in the "COUPON_QR" extra, under a
 * header with a back button.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 优惠券二维码，给商家扫
 */
public class CouponQrActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_qr);
		ImageView head_left = (ImageView) findViewById(R.id.head_left_img);
		TextView head_title = (TextView) findViewById(R.id.head_title_text);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("优惠券二维码");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(CouponQrActivity.this);
			}
		});

		ImageView img_coupon_qr = (ImageView) findViewById(R.id.img_coupon_qr);
		// Memory and disk caching let the same code be shown again without another download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// ImageLoader must have been configured with init before this screen opens.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("COUPON_QR"), img_coupon_qr, options);
	}
}
