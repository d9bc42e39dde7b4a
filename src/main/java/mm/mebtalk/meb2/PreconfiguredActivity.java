/*
 * The core provider list, with openEditor sending the new account to this package's SIPAccount,
 * plus its own stop receiver and engine binding alongside the ones the core class keeps.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import co.jalrizo.corelib.AppBaseActivity;
import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;

/**
 * The branded list of preconfigured providers.
 */
public class PreconfiguredActivity extends co.jalrizo.corelib.PreconfiguredActivity {
	BackgroundEngine engine;
	boolean bound = false;
	private BroadcastReceiver receiver = new PreconfiguredReceiver(this);
	private ServiceConnection connection = new PreconfiguredServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(receiver, AppBaseActivity.stopAppFilter);
	}

	@Override
	protected void openEditor(Profile profile) {
		// The editor's onCreate reads selectedProfile, so it must be set before the activity
		// starts.
		SIPAccount.selectedProfile = profile;
		Intent intent = new Intent(this, SIPAccount.class);
		intent.putExtra("newaccount", true);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getApplicationContext().bindService(new Intent(this, BackgroundEngine.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		if (bound) {
			getApplicationContext().unbindService(connection);
			bound = false;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
