/*
 * Binding callback for SIPAccount: on connect the binder is cast to BackgroundEngineBinder and its
 * engine stored on the account with serviceBound set; on disconnect only the flag is cleared.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SIPAccountServiceConnection implements ServiceConnection {

	final SIPAccount account;
	
	SIPAccountServiceConnection(SIPAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
	    account.service = binder.getEngine();
	    account.serviceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	    account.serviceBound = false;
	}

}
