/*
 * A share popup that slides in with PopupAnimation. It is as wide as the screen and sits over a
 * transparent background. Three share buttons report to one click listener from the caller, and
 * the cancel button dismisses the popup. A release above the share_layout panel also dismisses it.
 */
package cn.teltebex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.teltebex.wenling.R;

/**
 * @summary 带滚动平移动画效果的自定义popupwindow
 * 
 */
public class SharePopu extends PopupWindow {

	private View mMenuView;
	private Button btn_sina, btn_tent, btn_weixin, btn_cancel;

	public SharePopu(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share, null);
		btn_sina = (Button) mMenuView.findViewById(R.id.share_sina);
		btn_tent = (Button) mMenuView.findViewById(R.id.share_tent);
		btn_weixin = (Button) mMenuView.findViewById(R.id.share_weixin);
		btn_cancel = (Button) mMenuView.findViewById(R.id.share_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_sina.setOnClickListener(itemsOnClick);
		btn_tent.setOnClickListener(itemsOnClick);
		btn_weixin.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView's coordinates: with a panel top of 400, a release
				// at y 250 lands above the panel and dismisses.
				int height = mMenuView.findViewById(R.id.share_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true even when not dismissing, so the root view takes every touch it
				// receives.
				return true;
			}
		});

	}

}
