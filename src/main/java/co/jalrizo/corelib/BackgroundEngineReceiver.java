package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * @ingroup engine
 *          The {@linkplain BroadcastReceiver} that forwards received
 *          broadcasts to the background engine
 */
final class BackgroundEngineReceiver extends BroadcastReceiver {
	final BackgroundEngine engine;

	/**
	 * Constructor
	 * 
	 * @param engine
	 *            The Background Engine for this receiver
	 */
	BackgroundEngineReceiver(final BackgroundEngine engine) {
		super();
		this.engine = engine;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		BackgroundEngine.stopWhenUnregistered(engine);
	}
}
