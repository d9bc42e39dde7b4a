/*
 * Broadcast receiver bound to one ContactsActivity; on any broadcast it rebuilds that activity's
 * options menu, but only while the engine's call control lists no calls.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactsChangeReceiver extends BroadcastReceiver {

	final ContactsActivity activity;

	ContactsChangeReceiver(ContactsActivity ac) {
		super();
		activity = ac;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any exception from the engine lookup or menu rebuild is swallowed, leaving the menu as
		// it was.
		try {
			if (activity.engine.getCallControl().getCallInfos().size() == 0) {
				activity.getSherlockActivity().invalidateOptionsMenu();
			}
		} catch (Exception e) {
		}
	}
}
