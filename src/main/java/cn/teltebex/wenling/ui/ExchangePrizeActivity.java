/*
 * Shows the page named by the "URL" intent extra in an embedded WebView with JavaScript enabled,
 * under a back-button header.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;

/**
 * 兑换奖品：网页
 */
public class ExchangePrizeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_prize);
		ImageView head_left = (ImageView) findViewById(R.id.head_left_img);
		TextView head_title = (TextView) findViewById(R.id.head_title_text);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("兑换奖品");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(ExchangePrizeActivity.this);
			}
		});

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("URL"));
	}
}
