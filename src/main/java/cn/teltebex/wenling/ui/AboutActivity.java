/*
 * Static info screen. Its header has a left image that navigates back through
 * IntentUtil.back_activity, and a text view shows the version name of the installed package, read
 * from PackageManager.
 */
package cn.teltebex.wenling.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;

/**
 * 关于文领：应用名、版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ImageView head_left = (ImageView) findViewById(R.id.head_left_img);
		TextView head_title = (TextView) findViewById(R.id.head_title_text);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("关于文领");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(AboutActivity.this);
			}
		});

		TextView text_version = (TextView) findViewById(R.id.text_version);
		// If the lookup throws, the stack trace is printed and the version text keeps whatever the
		// layout set.
		try {
			text_version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
