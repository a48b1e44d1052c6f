package cn.teltebex.wenling.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.teltebex.wenling.util.ToastUtil;

/**
 * 给应用评分：打开应用市场里本应用的页面
 */
public class CommentAPPActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(getApplicationContext(), "没有找到应用市场");
		}
		finish();
	}
}
