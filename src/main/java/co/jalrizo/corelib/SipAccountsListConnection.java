package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 
 * @ingroup settings-ui
 * 
 *          Handles the connection of the SIP accounts list to the background
 *          engine service.
 */
final class SipAccountsListConnection implements ServiceConnection {
	final SipAccountsList list;

	/**
	 * Constructor
	 * 
	 * @param list
	 *            The SipAccountsList
	 */
	SipAccountsListConnection(final SipAccountsList list) {
		this.list = list;
	}

	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// This is called when the connection with the service has been
		// established. The binder gives direct access to the engine.
		final BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
		list.engine = engineBinder.getEngine();
		list.isBound = true;

		list.findViewById(R.id.sipaccountslist);
		list.refreshList();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		list.isBound = false;
	}
}
