/*
 * Stand-in for the PinnedHeaderListView library (za.co.immedia.pinnedheaderlistview), which no registry serves:
 * a ListView over a SectionedBaseAdapter whose clicks are told as a section click or an item click within its
 * section (header views added to the list are left out of the count). The header is not pinned while scrolling.
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
			int position = rawPosition;
			if (adapter instanceof HeaderViewListAdapter) {
				position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
			if (position < 0 || position >= sectioned.getCount()) {
				return;
			}
			int section = sectioned.getSectionForPosition(position);
			int item = sectioned.getPositionInSectionForPosition(position);
			if (item < 0) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, item, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
