package co.jalrizo.corelib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 
 * @ingroup engine
 *          The {@linkplain Handler} used for the engine to process external
 *          messages
 */
final class BackgroundEngineHandler extends Handler {
	final BackgroundEngine engine;

	/**
	 * Constructor
	 * 
	 * @param engine
	 *            The Background Engine
	 * @param looper
	 *            The Looper
	 */
	public BackgroundEngineHandler(final BackgroundEngine engine,
			final Looper looper) {
		super(looper);
		this.engine = engine;
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			if (msg.what == BackgroundEngine.timerWhat) {
				engine.registrationControl.processSipStack();
			} else if (msg.what == BackgroundEngine.appEventWhat) {
				engine.registrationControl.dispatchEvent((ProfileEvent) msg.obj);
			} else {
				engine.callControl.processEvent((IntEvent) msg.obj);
			}
		} catch (final Exception e) {

		}
	}
}
