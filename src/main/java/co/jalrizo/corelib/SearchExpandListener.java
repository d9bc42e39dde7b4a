/*
 * Reacts to the search action item of a ContactsActivity: expanding is always allowed, while
 * collapsing clears the search query and reloads.
 */
package co.jalrizo.corelib;

import com.actionbarsherlock.view.MenuItem;

final class SearchExpandListener implements MenuItem.OnActionExpandListener {

	final ContactsActivity activity;

	SearchExpandListener(ContactsActivity ac) {
		activity = ac;
	}

	@Override
	public final boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public final boolean onMenuItemActionCollapse(MenuItem item) {
		activity.searchQuery = null;
		// The loader restarts with the query now null, and the activity acts as its callbacks.
		activity.getSherlockActivity().getSupportLoaderManager()
				.restartLoader(activity.loaderId, null, activity);
		return true;
	}

}
