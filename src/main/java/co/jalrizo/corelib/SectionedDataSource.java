/*
 * Supplies section and item counts plus header and item views for sectioned lists.
 */
package co.jalrizo.corelib;

import android.view.View;

public interface SectionedDataSource {
	int getSectionCount();
	int getItemCount(int section);
	View getItemView(SectionPosition position);
	View getSectionHeaderView(int section);
}
