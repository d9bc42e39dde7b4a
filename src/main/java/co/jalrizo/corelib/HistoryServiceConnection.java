/*
 * Hands the engine to History once the service binds and keeps History's bound flag in step with
 * the connection.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class HistoryServiceConnection implements ServiceConnection {

	final History history;

	HistoryServiceConnection(History history) {
		this.history = history;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast expects a BackgroundEngineBinder; any other binder throws ClassCastException
		// here.
		history.engine = ((BackgroundEngineBinder) service).getEngine();
		history.bound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the engine field keeps its last value.
		history.bound = false;
	}
}
