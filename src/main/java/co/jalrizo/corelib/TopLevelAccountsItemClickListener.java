/*
 * Handles a tap on a profile row in one of two ways. If any of the four launch flags is set, it
 * makes the tapped profile the only active and outgoing one and refreshes the dialler. Otherwise
 * it opens SIPAccount with the profile attached. Both paths index SharedSettings' profile list by
 * click position.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * @ingroup ui
 * 
 *          {@link AdapterView.OnItemClickListener} for handling clicks in the
 *          {@link TopLevelAccounts}
 */
final class TopLevelAccountsItemClickListener implements AdapterView.OnItemClickListener {
	final TopLevelAccounts accounts;

	/**
	 * Constructor for the TopLevelAccountsItemClickListener
	 * 
	 * @param accounts
	 *            Attach to an instance of the TopLevelAccounts
	 */
	TopLevelAccountsItemClickListener(final TopLevelAccounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

		final SharedSettings settings = SharedSettings.getInstance();
		Intent intent;

		if (accounts.dropLaunch || accounts.contactLaunch || accounts.historyLaunch || accounts.favoriteLaunch) {
			Profile profile = settings.getProfiles().get(position);
			profile.active = true;
			// Make sure no other profiles are selected
			final int id2 = profile.ProfileId;
			// Only profiles with a different ProfileId lose their active flag.
			for (final Profile prof : settings.getProfiles()) {
				if (prof.ProfileId != id2) {
					prof.active = false;
				}
			}
			profile = settings.getProfiles().get(position);
			profile.active = true;

			view.findViewById(R.id.sip_select_name);

			accounts.engine.getCallControl().setOutgoingProfile(profile.ProfileId);

			// The refresh is skipped when getDialler returns null.
			if (accounts.engine.getDialler() != null) {
				accounts.engine.getDialler().refreshAccountState(profile.ProfileId);
			}

		} else {

			final Profile profile = settings.getProfiles().get(position);
			intent = new Intent(accounts, SIPAccount.class);
			// Passes the Profile object itself as the extra, which putExtra accepts only for a
			// Serializable or Parcelable type.
			intent.putExtra("profile", profile);
			accounts.startActivity(intent);
		}
		// Runs on both paths, so the list is redrawn even when only the editor opened.
		TopLevelAccounts.listView.invalidateViews();
	}
}
