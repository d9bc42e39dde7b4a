/*
 * Turns taps on the Settings activity's list into screen launches by position: 0 opens the SIP
 * accounts list, 1 the user preferences, 2 help and 3 about. Each screen is started with Settings
 * as context, and other positions are ignored.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * @ingroup personas-ui
 *          <p>
 *          Settings item click listener
 *          </p>
 */
final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	final Settings settings;

	/**
	 * Constructor
	 * 
	 * @param settings
	 *            The Settings object
	 */
	SettingsItemClickListener(final Settings settings) {
		this.settings = settings;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		// Only the position is used, so the list entries must stay in this order.
		if (position == 0) {

			final Intent accounts = new Intent(settings, SipAccountsList.class);
			// Sets the same "drop" extra as the fragment listener does for this screen.
			accounts.putExtra("drop", false);
			settings.startActivity(accounts);

		} else if (position == 1) {

			final Intent preferences = new Intent(settings, UserPrefs.class);
			settings.startActivity(preferences);

		} else if (position == 2) {

			final Intent help = new Intent(settings, Help.class);
			settings.startActivity(help);

		} else if (position == 3) {

			final Intent about = new Intent(settings, About.class);
			settings.startActivity(about);
		}
	}

}
