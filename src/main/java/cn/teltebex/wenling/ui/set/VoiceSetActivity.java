/*
 * Shows and toggles the message-sound setting through one checkbox and a status label, both loaded
 * from and saved to the session. The sound value is read once when the screen opens. Each later
 * change writes the new value back at once.
 */
package cn.teltebex.wenling.ui.set;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.ui.BaseActivity;
import cn.teltebex.wenling.util.IntentUtil;

public class VoiceSetActivity extends BaseActivity {

	private ImageView head_left;

	private TextView head_title;

	private ImageView head_right;
	private CheckBox checkBox;
	TextView text_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_set);
		initView();
	}

	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);

		head_title = (TextView) findViewById(R.id.head_title_text);

		head_right = (ImageView) findViewById(R.id.head_right_img);
		head_left.setImageDrawable(getResources()
				.getDrawable(R.drawable.img_back));
		head_title.setText("消息提醒");

		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow leaves through IntentUtil instead of calling finish() directly.
				IntentUtil.back_activity(VoiceSetActivity.this);
			}
		});
		checkBox = (CheckBox) findViewById(R.id.voice_checkbox);
		text_voice = (TextView) findViewById(R.id.text_voice);

		// sound value 0 means on, 1 means off
		if (Utility.mSession != null && Utility.mSession.getSound() == 0) {
			checkBox.setChecked(true);
			text_voice.setText("声音开启");
		} else {
			checkBox.setChecked(false);
			text_voice.setText("声音关闭");
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With no session, neither branch runs, so the change is not stored and the label
				// keeps its old text.
				if (isChecked && Utility.mSession != null) {
					Utility.mSession.storeSound(0);
					text_voice.setText("声音开启");

				} else if (Utility.mSession != null) {
					Utility.mSession.storeSound(1);
					text_voice.setText("声音关闭");
				}
			}
		});
	}
}
