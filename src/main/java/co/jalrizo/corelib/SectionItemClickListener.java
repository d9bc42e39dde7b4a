/*
 * Item-click listener that the sectioned adapter installs on itself; it maps the clicked row to a
 * section position and separates item rows from header rows, whose item is -1.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.widget.AdapterView;

final class SectionItemClickListener implements AdapterView.OnItemClickListener {

	final SectionedBaseAdapter adapter;

	SectionItemClickListener(SectionedBaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		SectionPosition pos = adapter.sectionPositionFor(position);
		if(pos.item >= 0) {
			SectionedDataSource source = adapter.source;
		}
	}

}
