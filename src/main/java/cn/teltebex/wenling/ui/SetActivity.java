/*
 * Shows a settings screen by placing a new SetFragment, given the argument SETCLASS = 1, into the
 * content frame of its layout.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;

import cn.teltebex.wenling.R;

public class SetActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_frame);
		
		SetFragment setFragment = new SetFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("SETCLASS", 1);
		setFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, setFragment).commit(); 
	}

}
