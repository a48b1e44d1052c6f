/*
 * Collects an email or phone number, a user name and a password entered twice, and checks them in
 * a fixed order. When every check passes, it submits them on a background task that calls
 * YouLe.register. The reply string decides the outcome: a "999" prefix opens SlidingBaseActivity
 * with a success message, two duplicate replies map to their own messages, and any other reply is
 * shown as it is. A watcher on the confirmation field starts flagging mismatches only after a
 * submit has got past the password length check.
 */
package cn.teltebex.wenling.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.util.LogDebug;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

public class RegisterActivity extends BaseActivity {

	private static String TAG = "RegisterActivity";
	private EditText email_edit;
	private EditText pwd_edit;
	private EditText user_edit;
	EditText re_pwd_edit;
	private LinearLayout lay_to_login;// 跳转到登陆界面
	private TextView head_title;
	ProgressDialog mProgressDialog;
	private Button regster_btn;
	// 是否第二次输入密码。
	boolean isSecendEnter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rigster);
		initView();
	}

	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_title.setText("注册");
		
		lay_to_login = (LinearLayout) findViewById(R.id.lay_to_login);
		email_edit = (EditText) findViewById(R.id.email_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		user_edit = (EditText) findViewById(R.id.name_edit);
		re_pwd_edit = (EditText) findViewById(R.id.re_pwd_edit);
		// Edits to the confirmation field are compared with the password only while isSecendEnter
		// is true. A first-time entry therefore shows no error until a submit has been tried. A
		// matching value does not call setError here.
		re_pwd_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				log("beforeTextChanged "+s);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				log("onTextChanged "+s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				log("afterTextChanged "+s+"   "+pwd_edit.getText());
				if (isSecendEnter) {
					if (!s.toString().equals(pwd_edit.getText().toString())) {
						re_pwd_edit.setError("密码不一致.");
					}
				}
			}
		});

		regster_btn = (Button) findViewById(R.id.rigster_btn);
		regster_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		lay_to_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// finish() takes this screen off the stack, so pressing back from login does not
				// return here.
				finish();
			}
		});
	}

	/**
	 * Checks in this order: a non-empty identifier, email-or-phone format, a user name of at least
	 * 2 characters, a password of at least 6, a matching confirmation, then a 3G/Wi-Fi check. The
	 * first failure shows its message and stops, and UpMsgTask starts only when all of them pass.
	 */
	private void register() {
		if (TextUtils.isEmpty(email_edit.getText().toString())) {
			ToastUtil.show(RegisterActivity.this, R.string.input_email);
		} else {
			// The non-short-circuit | runs both checks, and the identifier passes if either one
			// accepts it. For example, a phone number that fails isEmail still passes.
			boolean isValid = OtherUtil.isEmail(email_edit.getText().toString())
					| OtherUtil.isPhoneNumberValid(email_edit.getText()
							.toString());
			LogDebug.d(isValid + "  ss");
			if (!isValid) {
				ToastUtil.show(RegisterActivity.this, R.string.input_correct_email);
			} else {

				if (!TextUtils.isEmpty(user_edit.getText().toString())
						&& !user_edit.getText().toString().equals("")
						&& user_edit.getText().toString().length() >= 2) {
					if (!TextUtils.isEmpty(pwd_edit.getText().toString())
							&& !pwd_edit.getText().toString().equals("")
							&& pwd_edit.getText().toString().length() >= 6) {
						// Set before the match test, so every later edit of the confirmation field
						// is rechecked by the watcher, even when this submit stops on a mismatch.
						isSecendEnter = true;
						if (re_pwd_edit.getText().toString()
								.equals(pwd_edit.getText().toString())) {

							if (OtherUtil.is3gWifi(RegisterActivity.this)) {
								new UpMsgTask().execute();
							} else {
								ToastUtil.show(RegisterActivity.this,
										R.string.net_no);
							}
						} else {
							log(re_pwd_edit.getText() + "   "
									+ pwd_edit.getText());
							re_pwd_edit.setError("密码不一致.");
						}
					} else {
						if (pwd_edit.getText().toString().length() < 6) {
							ToastUtil.show(RegisterActivity.this,
									R.string.error_pw_short);
						} else
							ToastUtil
									.show(RegisterActivity.this,
											R.string.input_pw);
						;
					}
				} else {
					if (user_edit.getText().toString().length() < 2) {
						ToastUtil.show(RegisterActivity.this,
								R.string.error_userName_short);
					} else {
						ToastUtil.show(RegisterActivity.this, R.string.input_name);
					}

				}
			}
		}
	}

	/***
	 * 关键盘
	 */
	private void hideInputEdit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showProgressDialog() {
		// The dialog is built lazily on the first show and reused afterwards.
		if (mProgressDialog == null)
			createProgressDialog();
		mProgressDialog.show();
	}

	private void hideProgressDialog() {
		mProgressDialog.hide();
		mProgressDialog.dismiss();
	}

	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载数据中.....");
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs the request off the main thread. The spinner is shown and the keyboard hidden before it
	 * starts, and the spinner is hidden when it ends or is cancelled.
	 */
	private class UpMsgTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
			hideInputEdit();
		}

		@Override
		protected String doInBackground(Void... params) {
			log("开始注册..");
			// Reads the three fields at the moment the task runs. They were validated in
			// register() just before execute().
			return YouLe.register(getApplicationContext(), email_edit.getText()
					.toString(), user_edit.getText().toString(), pwd_edit
					.getText().toString());

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressDialog();
			log("注册返回的信息:：" + result);
			// A reply starting with "999" means success, and the text after those three characters
			// is inserted into the register_success format; for example, "999abc" gives "abc".
			// finish() runs before the toast, so the toast uses the application context.
			if (result.startsWith("999")) {
				Intent intent = new Intent(RegisterActivity.this,
						SlidingBaseActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
				finish();
				String str=getResources().getString(R.string.register_success);
				ToastUtil.show(
						getApplicationContext(),
						String.format(str,
								result.substring(3)));
			} else if (result.equals("duplicated username")) {
				ToastUtil.show(getApplicationContext(),
						R.string.user_exist);
			} else if (result.equals("duplicated email")) {
				ToastUtil.show(getApplicationContext(),
						R.string.email_exist);
			} else {
				// Any other reply is shown to the user as it is.
				ToastUtil.showToast(getApplicationContext(), result);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideProgressDialog();
		}

	}

	/**
	 * The body is empty, so the log calls in this class produce no output.
	 */
	private static void log(String...msg){
	}
}
