/*
 * Shows a loading dialog that uses the CustomProgressDialog style and the loading_more layout, and
 * returns it so the caller can dismiss it. The plain form can be cancelled by the user. The text
 * form puts the text in loading_text and cannot be cancelled, so the caller must always dismiss
 * it.
 */
package cn.teltebex.wenling.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.teltebex.wenling.R;

public class LoadingDialog {
	public static Dialog show(Context mContext) {
		Dialog loadingDialog = new Dialog(mContext, R.style.CustomProgressDialog);
		loadingDialog.setContentView(R.layout.loading_more);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		return loadingDialog;
	}

	public static Dialog show(Context mContext, String text) {
		Dialog loadingDialog = new Dialog(mContext, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.loading_more, null);// 得到加载view
		TextView textView = (TextView) view.findViewById(R.id.loading_text);
		textView.setText(text);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		return loadingDialog;
	}
}
