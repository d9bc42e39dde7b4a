/*
 * Handles taps in the contact number list. The header row closes the list and opens the accounts
 * screen. A number row opens the context menu while any call exists; otherwise it closes the list
 * and places a call to that number.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ContactListItemClickListener implements AdapterView.OnItemClickListener {

	final ContactListActivity activity;

	ContactListItemClickListener(ContactListActivity ac) {
		activity = ac;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		String phoneNumber;
		if (position == 0) {
			activity.finish();
			final Intent intent = new Intent(activity, TopLevelAccounts.class);
			intent.putExtra("drop", false);
			intent.putExtra("contactlaunch", true);
			activity.startActivity(intent);
		} else {
			// Any entry in the call info map counts as an existing call.
			if (activity.engine.getCallControl().getCallInfos().size() > 0) {
				activity.openContextMenu(v);
			} else {
				activity.finish();
				TextView sipNumber = (TextView) v
						.findViewById(R.id.phone_sip_number);
				final TextView phoneType = (TextView) v
						.findViewById(R.id.phone_type);
				phoneNumber = sipNumber.getText().toString();
				// The row's type is stored in the static field that placeCall reads below, beside
				// the static contact name and id; an empty number places no call.
				ContactListActivity.phoneType = phoneType.getText()
						.toString();
				if (sipNumber.getText().length() != 0) {
					MakeCall.placeCall(
							ContactListActivity.contactName,
							ContactListActivity.phoneType,
							ContactListActivity.contactId,
							phoneNumber, activity,
							activity.engine);
				}
			}
		}
	}
}
