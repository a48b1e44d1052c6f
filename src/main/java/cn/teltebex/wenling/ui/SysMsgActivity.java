/*
 * Hosts a SysMsgFragment that fills R.id.content_frame, giving it an argument bundle with SETCLASS
 * set to 1 before the transaction commits.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;

import cn.teltebex.wenling.R;

public  class SysMsgActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_frame);
		SysMsgFragment sysMsgFragment = new SysMsgFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("SETCLASS", 1);// 表示为系统的消息
		sysMsgFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, sysMsgFragment).commit();
	}
}
