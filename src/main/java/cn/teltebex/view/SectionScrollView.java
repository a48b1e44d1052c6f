/*
 * ScrollView that forwards each change of its vertical offset to one optional listener, so a
 * caller can react to how far the content has scrolled.
 */
package cn.teltebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动位置告诉外面的 ScrollView（购买栏吸顶用）
 */
public class SectionScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public SectionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset t is passed on; the horizontal and previous values are
			// dropped.
			onScrollListener.onScoll(t);
		}
	}

	public interface OnScrollListener {
		public void onScoll(int scrollY);
	}
}
