/*
 * Closes the UserPrefs screen whenever a broadcast reaches this receiver. The intent goes
 * unchecked, so which broadcasts trigger it depends on registration.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * @ingroup settings-ui
 *
 */
final class UserPrefsFinishReceiver extends BroadcastReceiver {
	final UserPrefs prefs;

	/**
	 * Constructor
	 * 
	 * @param prefs The UserPrefs object
	 */
	UserPrefsFinishReceiver(final UserPrefs prefs) {
		super();
		this.prefs = prefs;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		prefs.finish();
	}
}
