/*
 * Shows a single delete option in a styled Dialog that closes on an outside touch. The caller
 * attaches its click listener to text_del after showMyDialog returns, and can close it with the
 * returned Dialog or dismiss().
 */
package cn.teltebex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.teltebex.wenling.R;

/**
 * 长按消息弹出的“删除”
 */
public class DialogDel {
	public View text_del;
	private Dialog dialog;

	public DialogDel() {
	}

	public Dialog showMyDialog(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_del, null);
		text_del = view.findViewById(R.id.text_del);
		dialog = new Dialog(mContext, R.style.CustomProgressDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
