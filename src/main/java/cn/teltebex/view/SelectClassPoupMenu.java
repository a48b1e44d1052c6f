/*
 * A focusable popup as wide as the screen, holding two lists from popup_select_class and a
 * transparent background. It fills neither list itself.
 */
package cn.teltebex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.teltebex.wenling.R;

/**
 * 选择分类popu
 * 
 */
public class SelectClassPoupMenu extends PopupWindow {
	private Context mContext;
	/**
	 * Public so callers can give each list its adapter and click handling after building the
	 * popup.
	 */
	public ListView listview_1;
	public ListView listview_2;

	public SelectClassPoupMenu(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.popup_select_class, null);
		listview_1 = (ListView) root.findViewById(R.id.listview_1);
		listview_2 = (ListView) root.findViewById(R.id.listview_2);
		
		
		// 设置弹出窗体的View
		this.setContentView(root);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
