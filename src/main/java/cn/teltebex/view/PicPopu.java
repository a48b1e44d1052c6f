/*
 * Full-width bottom popup built from one layout, with a title, three action buttons and a cancel
 * button. The three action buttons share the caller's listener, so the caller tells them apart by
 * view id, and cancel only dismisses. Subclasses change labels and visibility after this
 * constructor has run.
 */
package cn.teltebex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltebex.wenling.R;

/**
 * 选择图片的底部弹出菜单：拍照、从相册选择
 */
public class PicPopu extends PopupWindow {

	protected TextView text_title;
	/**
	 * These are protected so subclasses can relabel or hide them once super() has filled them in.
	 */
	protected Button btn_first, btn_second, btn_third;

	public PicPopu(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.popup_pic, null);
		text_title = (TextView) mMenuView.findViewById(R.id.text_title);
		btn_first = (Button) mMenuView.findViewById(R.id.btn_first);
		btn_second = (Button) mMenuView.findViewById(R.id.btn_second);
		btn_third = (Button) mMenuView.findViewById(R.id.btn_third);
		// 取消按钮
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		btn_first.setOnClickListener(itemsOnClick);
		btn_second.setOnClickListener(itemsOnClick);
		btn_third.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可点击，点外面消失
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// ColorDrawable(0) gives the popup a background without drawing anything, and the popup
		// needs a background to handle outside touches.
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

}
