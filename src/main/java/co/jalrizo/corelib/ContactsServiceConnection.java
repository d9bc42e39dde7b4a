/*
 * Stores the engine from the service binder in ContactsActivity and marks it bound; if the call
 * info map is non-empty, it invalidates the options menu so the menu is rebuilt.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ContactsServiceConnection implements ServiceConnection {

	final ContactsActivity activity;

	ContactsServiceConnection(ContactsActivity ac) {
		activity = ac;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		final BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
		activity.engine = binder.getEngine();
		activity.bound = true;
		if (activity.engine.getCallControl().getCallInfos().size() > 0) {
			activity.getSherlockActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.bound = false;
	}

}
