/*
 * Stand-in for the PinnedHeaderListView library (za.co.immedia.pinnedheaderlistview), which no registry serves:
 * an adapter of sections, each laid out as its header row followed by its item rows.
 */
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** 列表位置所在的分组 */
	public final int getSectionForPosition(int position) {
		for (int section = 0; section < getSectionCount(); section++) {
			int rows = getCountForSection(section) + 1;
			if (position < rows) {
				return section;
			}
			position -= rows;
		}
		return -1;
	}

	/** 列表位置在分组里的序号，分组标题为 -1 */
	public final int getPositionInSectionForPosition(int position) {
		for (int section = 0; section < getSectionCount(); section++) {
			int rows = getCountForSection(section) + 1;
			if (position < rows) {
				return position - 1;
			}
			position -= rows;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int item = getPositionInSectionForPosition(position);
		return item < 0 ? null : getItem(getSectionForPosition(position), item);
	}

	@Override
	public long getItemId(int position) {
		int item = getPositionInSectionForPosition(position);
		return item < 0 ? position : getItemId(getSectionForPosition(position), item);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getPositionInSectionForPosition(position) < 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int item = getPositionInSectionForPosition(position);
		if (item < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, item, convertView, parent);
	}
}
