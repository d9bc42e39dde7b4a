package mm.mebtalk.meb2;

import android.preference.Preference;

import java.io.File;

/**
 * Upon click on the preference, deletes the SIP log file on the external
 * storage card.
 */
final class SiplogDeleteListener implements Preference.OnPreferenceClickListener {
    /**
     * Host {@link UserPrefs} activity.
     */
    final UserPrefs prefs;
    
    SiplogDeleteListener(UserPrefs prefs) {
	this.prefs = prefs;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
	File f = new File("/sdcard/siplog.txt");
	f.delete();
	return true;
    }
}
