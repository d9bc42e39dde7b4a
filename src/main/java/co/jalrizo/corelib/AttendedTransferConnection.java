/*
 * Receives the bound-service callbacks for an AttendedTransfer: it stores the engine taken from
 * the service's binder and keeps the transfer's serviceBound flag in step with the connection.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AttendedTransferConnection implements ServiceConnection {
	final AttendedTransfer transfer;

	AttendedTransferConnection(AttendedTransfer attendedTransfer) {
		super();
		transfer = attendedTransfer;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires the bound service to return a BackgroundEngineBinder; any other binder
		// type throws ClassCastException.
		BackgroundEngineBinder localBinder = (BackgroundEngineBinder) binder;
		transfer.engine = localBinder.getEngine();
		transfer.serviceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		transfer.serviceBound = false;
	}
}
