/*
 * Base menu relabeled for an existing picture: the first button retakes, and the third button is
 * made visible to delete.
 */
package cn.teltebex.view;

import android.content.Context;
import android.view.View;

/**
 * 已选图片的菜单：重新拍照、从相册选择、删除图片
 */
public class PicPopuImg extends PicPopu {

	public PicPopuImg(Context context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
		btn_first.setText("重新拍照");
		btn_third.setText("删除图片");
		btn_third.setVisibility(View.VISIBLE);
	}

}
