/*
 * Turns search-box typing into a ContactsActivity's query, restarting its loader only when the
 * effective filter really changes; submitting the search does nothing extra.
 */
package co.jalrizo.corelib;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {

	final ContactsActivity activity;

	SearchQueryListener(ContactsActivity ac) {
		activity = ac;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Empty text becomes null, so a cleared box matches having no query at all.
		String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
		if (activity.searchQuery == null && newFilter == null) {
			return true;
		}
		// For example, if the query is already "ab" and "ab" arrives again, the method returns
		// early and skips a needless reload.
		if (activity.searchQuery != null
				&& activity.searchQuery.equals(newFilter)) {
			return true;
		}
		activity.searchQuery = newFilter;
		activity.getSherlockActivity().getSupportLoaderManager()
				.restartLoader(activity.loaderId, null, activity);
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		return true;
	}
}
