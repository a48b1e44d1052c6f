/*
 * Shows the join-car-circle form and sets up its header: a back icon on the left image and a fixed
 * title, with the right image only looked up.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;

public class ApplyAddCarCircleActivity extends BaseActivity {

	private ImageView head_left;
	private ImageView head_right;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_add_car_circle_submit);
		initView();
	}

	/**
	 * Must run after setContentView, since findViewById searches the inflated layout.
	 */
	private void initView() {
		head_left = (ImageView) findViewById(R.id.head_left_img);
		head_title = (TextView) findViewById(R.id.head_title_text);
		head_right = (ImageView) findViewById(R.id.head_right_img);

		head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
		head_title.setText("申请加入车友圈");

		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
	}
}
