package co.jalrizo.corelib;

import android.os.Binder;

/**
 * 
 * @ingroup acc-management
 * 
 *          Binder that gives bound clients access to the background engine
 */
public final class BackgroundEngineBinder extends Binder {
	final BackgroundEngine engine;

	/**
	 * Constructor
	 * 
	 * @param engine
	 *            The Background Engine
	 */
	public BackgroundEngineBinder(final BackgroundEngine engine) {
		super();
		this.engine = engine;
	}

	/**
	 * Get the Background Engine
	 * 
	 * @return The engine
	 */
	public final BackgroundEngine getEngine() {
		return engine;
	}
}
