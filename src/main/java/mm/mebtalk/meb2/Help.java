/*
 * Adds to the core help list a click listener for its topics and a binding to the engine service,
 * held from onStart to onStop.
 */
package mm.mebtalk.meb2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import co.jalrizo.corelib.BackgroundEngine;

/**
 * The branded list of help topics.
 */
public class Help extends co.jalrizo.corelib.Help {
	BackgroundEngine engine;
	boolean bound = false;
	private ServiceConnection connection = new HelpServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tutorialsList is set inside super.onCreate, so the listener can only be attached after
		// that call.
		tutorialsList.setOnItemClickListener(new HelpItemClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		getApplicationContext().bindService(new Intent(this, BackgroundEngine.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// The unbind is skipped unless bound is true; this class itself only resets it.
		if (bound) {
			getApplicationContext().unbindService(connection);
			bound = false;
		}
		super.onStop();
	}
}
