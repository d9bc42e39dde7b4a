/*
 * Builds each account row from three sources read at the same position: names for the title, the
 * settings' profile list for the active tick, and the display state, looked up by that profile's
 * id, for the registration icon. names must therefore be in the same order as SharedSettings'
 * profiles.
 */
package co.jalrizo.corelib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the accounts picker: the account's name, its registration state
 * icon and whether it is the one calls go out on.
 */
final class RegIconAdapter extends ArrayAdapter {
	final TopLevelAccounts accounts;
	private ArrayList names;

	RegIconAdapter(TopLevelAccounts accounts, ArrayList names) {
		super(accounts, R.layout.account_row, names);
		this.accounts = accounts;
		this.names = names;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = accounts.getLayoutInflater();
		View row = inflater.inflate(R.layout.account_row, parent, false);
		TextView title = (TextView) row.findViewById(R.id.sip_account_title);
		title.setText((CharSequence) names.get(position));

		SharedSettings settings = SharedSettings.getInstance();
		// position indexes the profile list directly; a names list longer than it throws here.
		Profile profile = settings.getProfiles().get(position);
		// If the display state has no entry for this id and the lookup yields null, reading
		// info.state below throws.
		AccountInfo info = settings.getDisplayState().get(profile.ProfileId);
		ImageView regImage = (ImageView) row.findViewById(R.id.regimage);
		if (info.state == AccountState.NETWORK_UNAVAILABLE) {
			regImage.setImageResource(R.drawable.no_network40);
		} else if (info.state == AccountState.REGISTERING) {
			regImage.setImageResource(R.drawable.registering40);
		} else if (info.state == AccountState.REGISTER_ERROR) {
			regImage.setImageResource(R.drawable.register_error40);
		} else if (info.state == AccountState.REGISTERED) {
			regImage.setImageResource(R.drawable.registered40);
		} else {
			// Any state not matched above shows the not registered icon.
			regImage.setImageResource(R.drawable.not_registered40);
		}

		ImageView select = (ImageView) row.findViewById(R.id.sip_select_name);
		// The active profile shows the green tick; every other shows an empty box.
		if (profile.active) {
			select.setImageResource(R.drawable.greentick);
		} else {
			select.setImageResource(R.drawable.box);
		}
		return row;
	}
}
