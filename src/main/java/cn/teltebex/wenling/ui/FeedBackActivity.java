/*
 * Collects feedback text and posts it with YouLe.feedBack in a background task. Back on the main
 * thread, it either thanks the user and leaves, reports a network failure, or shows the server's
 * text.
 */
package cn.teltebex.wenling.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	private EditText edit_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ImageView head_left = (ImageView) findViewById(R.id.head_left_img);
		TextView head_title = (TextView) findViewById(R.id.head_title_text);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("意见反馈");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(FeedBackActivity.this);
			}
		});

		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		Button btn_send = (Button) findViewById(R.id.btn_feedback_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed first, so input made only of spaces or line breaks is refused as
				// empty.
				String content = edit_feedback.getText().toString().trim();
				if (OtherUtil.isNullOrEmpty(content)) {
					ToastUtil.show(FeedBackActivity.this, "请输入反馈内容");
				} else {
					new FeedBackTask().execute(content);
				}
			}
		});
	}

	private class FeedBackTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return YouLe.feedBack(FeedBackActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The emptiness test comes before startsWith, so a null reply never reaches it; a
			// reply starting with "999" is success.
			if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
				ToastUtil.show(FeedBackActivity.this, "感谢您的反馈！");
				IntentUtil.back_activity(FeedBackActivity.this);
			} else if (OtherUtil.isNullOrEmpty(result)) {
				ToastUtil.show(FeedBackActivity.this, "提交失败，请检查网络");
			} else {
				// Any other reply is displayed as returned.
				ToastUtil.showToast(FeedBackActivity.this, result);
			}
		}
	}
}
