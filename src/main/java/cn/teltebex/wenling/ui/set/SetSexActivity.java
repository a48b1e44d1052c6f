/*
 * Lets the user pick a sex through two checkboxes that behave as a mutually exclusive pair,
 * starting from the session's stored value. girl() and boy() are the only places that set the
 * boxes and write the session value. Both change listeners route back into them, so any tick or
 * untick leaves exactly one box checked and the session updated.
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

public class SetSexActivity extends BaseActivity {
	CheckBox checkBox_girl;
	CheckBox checkBox_boy;
	private ImageView head_left;
	private TextView head_title;
	private ImageView head_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sex);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);
		head_left.setImageDrawable(getResources()
				.getDrawable(R.drawable.img_back));
		head_title.setText("性别");
		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSexActivity.this.finish();
			}
		});

		checkBox_girl = (CheckBox) findViewById(R.id.checkbox_girl);
		checkBox_boy = (CheckBox) findViewById(R.id.checkbox_boy);
		// A stored "1" selects boy; any other value selects girl. This runs before the listeners
		// exist, so it only sets the boxes and writes the session value once.
		if(Utility.mSession.getSex().equals("1")){
			boy();
		}else{
			girl();
		}
		checkBox_boy
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unticking a box selects the other, so the user can't end up with neither
						// box ticked.
						if (isChecked) {
							boy();
						} else
							girl();
					}
				});
		checkBox_girl
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							girl();
						} else
							boy();
					}
				});

	}

	/**
	 * Calling setChecked here re-enters the listeners, which call girl() or boy() again. It stops
	 * because setChecked fires no listener when the state is unchanged.
	 */
	private void girl() {
		checkBox_girl.setChecked(true);
		checkBox_boy.setChecked(false);
		// The session stores 0 for girl and 1 for boy.
		Utility.mSession.setSex(0);
	}

	private void boy() {
		checkBox_girl.setChecked(false);
		checkBox_boy.setChecked(true);
		Utility.mSession.setSex(1);
	}
}
