package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 
 * @ingroup settings-ui
 *
 */
final class UserPrefsConnection implements ServiceConnection {
	final UserPrefs prefs;

	/**
	 * Constructor
	 * 
	 * @param prefs The UserPrefs object
	 */
	UserPrefsConnection(final UserPrefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// This is called when the connection with the service has been
		// established. The binder gives direct access to the engine.
		final BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
		prefs.backgroundEngine = engineBinder.getEngine();
		prefs.mBound = true;
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		prefs.mBound = false;
	}
}
