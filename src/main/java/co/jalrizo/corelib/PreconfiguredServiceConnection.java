/*
 * Binding callback for PreconfiguredActivity: on connect it casts the binder to
 * BackgroundEngineBinder, stores the engine on the activity and sets serviceBound; on disconnect
 * it clears only the flag and leaves the engine reference in place.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PreconfiguredServiceConnection implements ServiceConnection {

	final PreconfiguredActivity activity;
	
	PreconfiguredServiceConnection(PreconfiguredActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
	    activity.service = binder.getEngine();
	    activity.serviceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	    activity.serviceBound = false;
	}
	
}
