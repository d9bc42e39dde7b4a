/*
 * Makes the tapped profile the only active one, sets it as the outgoing profile, broadcasts its
 * ProfileId and redraws the list. The click position indexes SharedSettings' profile list
 * directly, so rows must be shown in that same order.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * @ingroup settings-ui
 * 
 *          List item click listener for the sip accounts list
 */
final class SipAccountsListItemClickListener implements AdapterView.OnItemClickListener {
	final SipAccountsList list;

	/**
	 * Constructor
	 * 
	 * @param list
	 *            The parent SipAccountsList
	 */
	SipAccountsListItemClickListener(final SipAccountsList list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

		final SharedSettings settings = SharedSettings.getInstance();
		Profile profile = settings.getProfiles().get(position);

		profile.active = true;

		// Make sure no other profiles are selected
		final int id2 = profile.ProfileId;
		// Clears the flag on every profile with a different ProfileId; a profile sharing the
		// tapped ProfileId stays active.
		for (final Profile prof : settings.getProfiles()) {
			if (prof.ProfileId != id2) {
				prof.active = false;
			}
		}
		profile = settings.getProfiles().get(position);
		profile.active = true;
		view.findViewById(R.id.sip_select_name);
		final Intent intent_account = new Intent("co.jalrizo.corelib.action.DIAL_ACC_CHANGED");
		intent_account.putExtra("profile", profile.ProfileId);
		// Requires list.engine, which the service connection sets when it binds.
		list.engine.getCallControl().setOutgoingProfile(profile.ProfileId);
		SessionTalkApp.getAppContext().getApplicationContext().sendBroadcast(intent_account);
		// Redraws the rows so the new active flags show.
		SipAccountsList.listView.invalidateViews();
	}
}
