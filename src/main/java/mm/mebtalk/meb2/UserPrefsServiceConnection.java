package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.jalrizo.corelib.BackgroundEngineBinder;

/**
 * Interface for monitoring the state of an application service.
 */
final class UserPrefsServiceConnection implements ServiceConnection {
    /**
     * Host {@link UserPrefs} activity to make connection.
     */
    final UserPrefs prefs;

    UserPrefsServiceConnection(UserPrefs prefs) {
	this.prefs = prefs;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
	final BackgroundEngineBinder b = (BackgroundEngineBinder) binder;
	prefs.engine = b.getEngine();
	prefs.bound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
	prefs.bound = false;
    }
}
