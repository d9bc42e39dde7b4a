package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 
 * @ingroup personas-ui
 *          <p>
 *          Handles the connection of the accounts screen to the background
 *          engine service.
 *          </p>
 */
final class TopLevelAccountsConnection implements ServiceConnection {
	final TopLevelAccounts accounts;

	/**
	 * Constructor
	 * 
	 * @param accounts
	 *            The TopLevelAccounts object
	 */
	TopLevelAccountsConnection(final TopLevelAccounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// This is called when the connection with the service has been
		// established. The binder gives direct access to the engine.
		final BackgroundEngineBinder engineBinder =

		(BackgroundEngineBinder) service;
		accounts.engine = engineBinder.getEngine();
		accounts.isBound = true;

		accounts.findViewById(R.id.accountslist);
		accounts.reloadList();
		accounts.engine.setTopLevelAccounts(accounts);
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		accounts.engine.setTopLevelAccounts(null);
		accounts.isBound = false;
	}
}
