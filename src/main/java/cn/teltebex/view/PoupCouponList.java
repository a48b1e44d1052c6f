/*
 * Full-width dropdown that lists the names of the given subcategories in a plain ListView. The
 * caller sets an item click listener on the public listView and maps the clicked position back to
 * the list it passed in.
 */
package cn.teltebex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.info.SubCategories;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券小分类的下拉列表
 */
public class PoupCouponList extends PopupWindow {

	public ListView listView;

	public PoupCouponList(Context context, List<SubCategories> subCategories) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_coupon_list, null);
		listView = (ListView) view.findViewById(R.id.listview_sub_categories);
		// Names are added in list order, so row i of the ListView is subCategories.get(i). An
		// empty list gives an empty dropdown.
		List<String> names = new ArrayList<String>();
		for (SubCategories sub : subCategories) {
			names.add(sub.name);
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

}
