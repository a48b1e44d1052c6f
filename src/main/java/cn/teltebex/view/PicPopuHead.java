/*
 * Base picture menu with the given title set and made visible; the button labels are left
 * unchanged.
 */
package cn.teltebex.view;

import android.content.Context;
import android.view.View;

/**
 * 带标题的选择图片菜单（设置头像、背景）
 */
public class PicPopuHead extends PicPopu {

	public PicPopuHead(Context context, View.OnClickListener itemsOnClick, String title) {
		super(context, itemsOnClick);
		text_title.setText(title);
		text_title.setVisibility(View.VISIBLE);
	}

}
