/*
 * Password change form. submit() checks the three fields in a fixed order, and only if all pass
 * and a network is available does it start ChangePwdTask. That task calls YouLe.changePwd off the
 * main thread, then turns the reply into a toast or leaves the screen.
 */
package cn.teltebex.wenling.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {

	private ImageView head_left;
	private TextView head_title;
	private EditText old_pwd_edit, new_pwd_edit, re_pwd_edit;
	private Button submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("修改密码");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(ChangePwdActivity.this);
			}
		});

		old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
		new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
		re_pwd_edit = (EditText) findViewById(R.id.re_pwd_edit);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String oldPwd = old_pwd_edit.getText().toString();
		String newPwd = new_pwd_edit.getText().toString();
		// Checks stop at the first failure, each with its own message: old password empty, new
		// password under 6 characters, confirmation different, no network.
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.show(this, "请输入原密码");
		} else if (newPwd.length() < 6) {
			ToastUtil.show(this, R.string.error_pw_short);
		} else if (!newPwd.equals(re_pwd_edit.getText().toString())) {
			re_pwd_edit.setError("密码不一致.");
		} else if (OtherUtil.is3gWifi(this)) {
			// Parameters go in as old then new, matching params[0] and params[1] in the task.
			new ChangePwdTask().execute(oldPwd, newPwd);
		} else {
			ToastUtil.show(this, R.string.net_no);
		}
	}

	private class ChangePwdTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled while the request runs, so repeated taps cannot send it
			// twice; onPostExecute enables it again.
			submit_btn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			return YouLe.changePwd(ChangePwdActivity.this, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			submit_btn.setEnabled(true);
			// A reply starting with "999" counts as success and closes the screen. The exact text
			// "wrong password" means the old password was wrong. Any other reply is shown to the
			// user as returned.
			if (result.startsWith("999")) {
				ToastUtil.show(ChangePwdActivity.this, "密码修改成功");
				IntentUtil.back_activity(ChangePwdActivity.this);
			} else if (result.equals("wrong password")) {
				ToastUtil.show(ChangePwdActivity.this, "原密码错误");
			} else {
				ToastUtil.showToast(ChangePwdActivity.this, result);
			}
		}
	}
}
