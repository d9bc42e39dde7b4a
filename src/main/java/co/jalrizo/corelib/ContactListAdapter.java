/*
 * Renders the contact number list. Position 0 is a header that shows the active profile's account
 * name and an icon for its registration state. Every other position shows a phone type and a
 * number, taken at the same index from two parallel lists. The number list passed to the
 * constructor also backs the adapter's item count.
 */
package co.jalrizo.corelib;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ContactListAdapter extends ArrayAdapter {

	final ContactListActivity activity;
	/**
	 * Both lists are read at the same position, so they must match in length and order; entry 0 of
	 * each is never shown, because position 0 is the header.
	 */
	private ArrayList sipNumbers;
	private ArrayList phoneTypes;

	ContactListAdapter(ContactListActivity ac, ArrayList sipnum,
			ArrayList phoneType) {
		super(ac, R.layout.diallist_row, sipnum);
		activity = ac;
		sipNumbers = sipnum;
		phoneTypes = phoneType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView phoneType;
		TextView sipNumber;
		View rowView;
		final LayoutInflater inflater = activity.getLayoutInflater();
		if (position == 0) {
			rowView = inflater.inflate(R.layout.diallist_title, parent, false);
			TextView username;
			username = (TextView) rowView.findViewById(R.id.sip_profile_name);
			final SharedSettings gs = SharedSettings.getInstance();
			final List<Profile> prof = gs.getProfiles();
			final Iterator<Profile> it = prof.iterator();
			// Each active profile overwrites the header text and icon, so with several active
			// profiles the last in list order shows. A state outside the five checked leaves the
			// icon as inflated.
			while (it.hasNext()) {
				Profile p = it.next();
				if (p.active) {
					username.setText(p.AccountName);
					AccountInfo ai = gs.getDisplayState().get(
							p.ProfileId);
					final ImageView img = (ImageView) rowView
							.findViewById(R.id.selector_image);
					if (ai.state == AccountState.NETWORK_UNAVAILABLE)
						img.setImageResource(R.drawable.no_network40);
					else if (ai.state == AccountState.NOT_REGISTERED)
						img.setImageResource(R.drawable.not_registered40);
					else if (ai.state == AccountState.REGISTERING)
						img.setImageResource(R.drawable.registering40);
					else if (ai.state == AccountState.REGISTER_ERROR)
						img.setImageResource(R.drawable.register_error40);
					else if (ai.state == AccountState.REGISTERED)
						img.setImageResource(R.drawable.registered40);
				}
			}
			username.setTextColor(Color.WHITE);
		} else {
			rowView = inflater.inflate(R.layout.diallist_row, parent, false);
			phoneType = (TextView) rowView.findViewById(R.id.phone_type);
			sipNumber = (TextView) rowView.findViewById(R.id.phone_sip_number);
			final String sipnum = (String) sipNumbers.get(position);
			final String typeNumber = (String) phoneTypes.get(position);
			phoneType.setText(typeNumber);
			sipNumber.setText(sipnum);
		}
		return rowView;
	}
}
