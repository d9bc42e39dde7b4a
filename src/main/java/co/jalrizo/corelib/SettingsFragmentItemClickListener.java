/*
 * Turns taps on a fragment's settings list into screen launches by position: 0 opens the SIP
 * accounts list, 1 the user preferences, 2 help and 3 about. For the first three, when the
 * whitelabel string resource equals "No" the activity is started by class reference. Otherwise its
 * component name is built from the running package name, so the activity is resolved within
 * whatever package the app runs as. Other positions do nothing.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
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
final class SettingsFragmentItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsFragment fragment;

	/**
	 * Constructor
	 * 
	 * @param fragment
	 *            The Fragment object
	 */
	SettingsFragmentItemClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		Intent intent;

		// Only the position is read, so the order of entries in the list must match these indices.
		if (position == 0) {

			// The comparison is exact and case-sensitive; any other value, such as "no", takes the
			// package-name branch.
			if (fragment.getString(R.string.whitelabel).equals("No")) {

				intent = new Intent(fragment.getSherlockActivity(),
						SipAccountsList.class);
				intent.putExtra("drop", false);
				fragment.getSherlockActivity().startActivity(intent);

			} else {

				intent = new Intent();
				// The class name is the package name plus a fixed suffix, for example package a.b
				// gives a.b.SipAccountsList.
				intent.setComponent(new ComponentName(
						fragment.getSherlockActivity().getPackageName(),
						fragment.getSherlockActivity().getPackageName()
								+ ".SipAccountsList"));
				intent.putExtra("drop", false);
				fragment.startActivity(intent);
			}

		} else if (position == 1) {

			if (fragment.getString(R.string.whitelabel).equals("No")) {

				intent = new Intent(fragment.getSherlockActivity(), UserPrefs.class);
				fragment.startActivity(intent);

			} else {

				intent = new Intent();
				intent.setComponent(new ComponentName(
						fragment.getSherlockActivity().getPackageName(),
						fragment.getSherlockActivity().getPackageName()
								+ ".UserPrefs"));
				fragment.startActivity(intent);
			}

		} else if (position == 2) {

			if (fragment.getString(R.string.whitelabel).equals("No")) {

				intent = new Intent(fragment.getSherlockActivity(), Help.class);
				fragment.getSherlockActivity().startActivity(intent);

			} else {

				intent = new Intent();
				intent.setComponent(new ComponentName(
						fragment.getSherlockActivity().getPackageName(),
						fragment.getSherlockActivity().getPackageName()
								+ ".Help"));
				fragment.startActivity(intent);
			}

		} else if (position == 3) {

			// About is always started by class reference, whatever the whitelabel setting.
			intent = new Intent(fragment.getSherlockActivity(), About.class);
			fragment.startActivity(intent);
		}
	}

}
