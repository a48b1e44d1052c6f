/*
 * Lets the user edit a proposed username and hands it back to the calling screen through
 * setResult; nothing is sent to the server here.
 */
package cn.teltebex.wenling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.ToastUtil;

/**
 * 第三方登录时用户名已被注册：修改用户名，返回给登录页面重新登录
 */
public class ChangeUserNameActivity extends BaseActivity {

	private ImageView head_left;
	private TextView head_title;
	private EditText name_edit;
	private Button ok_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_name);
		initView();
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("修改用户名");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.back_activity(ChangeUserNameActivity.this);
			}
		});

		name_edit = (EditText) findViewById(R.id.name_edit);
		// A missing extra gives null, which leaves the field empty.
		name_edit.setText(getIntent().getStringExtra("username"));
		ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so input made only of spaces counts as empty and
				// the screen stays open.
				String name = name_edit.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.show(ChangeUserNameActivity.this, "请输入用户名");
					return;
				}
				Intent data = new Intent();
				data.putExtra("username", name);
				// The trimmed name goes back under the same "username" key with RESULT_OK. Leaving
				// by the back button sets no result, so the caller receives RESULT_CANCELED.
				setResult(RESULT_OK, data);
				IntentUtil.back_activity(ChangeUserNameActivity.this);
			}
		});
	}
}
