/*
 * Builds a styled confirm dialog whose cancel button already closes it, while the caller fills in
 * the title and message and wires btn_ok after a show call. The view fields stay null until one of
 * the show methods has run.
 */
package cn.teltebex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.teltebex.wenling.R;

/**
 * 通用提示对话框：标题、内容、确定/取消
 */
public class MyDialog {
	public TextView text_title, text_msg;
	public Button btn_ok, btn_cancle;
	private Dialog dialog;

	public MyDialog() {
	}

	/** 确定、取消两个按钮 */
	public Dialog showMyDialog(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_my, null);
		text_title = (TextView) view.findViewById(R.id.text_title);
		text_msg = (TextView) view.findViewById(R.id.text_msg);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog = new Dialog(mContext, R.style.CustomProgressDialog);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/** 只有确定按钮 */
	public Dialog showMyDialog2(Context mContext) {
		showMyDialog(mContext);
		// Hiding works only after showMyDialog has inflated the layout, which is why the call
		// order here matters.
		btn_cancle.setVisibility(View.GONE);
		return dialog;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
