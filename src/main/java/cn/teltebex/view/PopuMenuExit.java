/*
 * Logout confirmation on the base menu: the title is shown, the first button is hidden, and the
 * caller's listener treats btn_second as logout.
 */
package cn.teltebex.view;

import android.content.Context;
import android.view.View;

/**
 * 退出登录的确认菜单
 */
public class PopuMenuExit extends PicPopu {

	public PopuMenuExit(Context context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
		text_title.setText("确定退出当前账号吗？");
		text_title.setVisibility(View.VISIBLE);
		btn_first.setVisibility(View.GONE);
		btn_second.setText("退出登录");
	}

}
