package co.jalrizo.corelib;

import android.preference.Preference;

import java.io.File;

/**
 * 
 * @ingroup settings-ui
 * <p>
 * Click listener for clr log preference
 * </p>
 */
final class UserPrefsClearLogClickListener implements Preference.OnPreferenceClickListener {
	final UserPrefs prefs;

	/**
	 * Constructor
	 * 
	 * @param prefs The UserPrefs object
	 */
	UserPrefsClearLogClickListener(final UserPrefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		final File file = new File("/sdcard/siplog.txt");
		file.delete();
		return true;
	}
}
