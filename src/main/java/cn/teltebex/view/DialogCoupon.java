/*
 * Inflates the coupon dialog layout into a Dialog with the CustomProgressDialog style. It exposes
 * the title, info text, image and button so the caller can fill them in and attach a listener
 * after show has run.
 */
package cn.teltebex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;

/**
 * 抽奖结果对话框：标题、奖品图片、说明、一个按钮
 */
public class DialogCoupon {
	public TextView text_title, text_dialog_info;
	public ImageView img_shake;
	public Button btn_ok;
	private Dialog dialog;

	public DialogCoupon() {
	}

	public void show(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_coupon, null);
		text_title = (TextView) view.findViewById(R.id.text_title);
		text_dialog_info = (TextView) view.findViewById(R.id.text_dialog_info);
		img_shake = (ImageView) view.findViewById(R.id.img_shake);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		dialog = new Dialog(mContext, R.style.CustomProgressDialog);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Does nothing if show() was never called or the dialog was already dismissed, because the
	 * reference is cleared after dismissing.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
