/*
 * Takes the engine from the bound service's binder for ContactListActivity and tracks the bound
 * flag; the binder is cast to BackgroundEngineBinder, so any other binder type throws
 * ClassCastException.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ContactListServiceConnection implements ServiceConnection {

	final ContactListActivity activity;

	ContactListServiceConnection(ContactListActivity ac) {
		activity = ac;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		final BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
		activity.engine = binder.getEngine();
		activity.bound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.bound = false;
	}

}
