/*
 * List adapter that lays out sections from a SectionedDataSource as rows, each a header row
 * followed by that section's items. Row count, view lookup and click handling all rely on the same
 * mapping, so source must be set before the list asks for rows.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public final class SectionedBaseAdapter extends BaseAdapter {

	public SectionedDataSource source;
	public AdapterView.OnItemClickListener itemClickListener;

	public SectionedBaseAdapter() {
		itemClickListener = new SectionItemClickListener(this);
	}

	// each section takes one header row followed by its items; item -1 is the header
	public final SectionPosition sectionPositionFor(int position) {
		SectionPosition pos = new SectionPosition(this);
		for(int i = 0; i < source.getSectionCount(); i++) {
			int num = source.getItemCount(i);
			// With item counts 2 and 3, row 4 becomes 4-2-1=1 after section 0, then 1-3-1=-3 in
			// section 1, giving item -3+3=0, the first item below header row 3.
			position = position - num - 1;
			if(position < 0) {
				pos.section = i;
				pos.item = position + num;
				return pos;
			}
		}
		// A row past the last section returns the position with the fields as constructed.
		return pos;
	}

	@Override
	public final int getCount() {
		int total = 0;
		int num = source.getSectionCount();
		for (int i = 0; i < num; i++) {
			total += source.getItemCount(i);
		}
		// One header row per section is added to the item total; for example, counts 2 and 3 give
		// 7 rows.
		total += num;
		return total;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		SectionPosition pos = sectionPositionFor(position);
		if(pos.item == -1) {
			return source.getSectionHeaderView(pos.section);
		}
		return source.getItemView(pos);
	}

}
