/*
 * Replaces the core chooser's tap handling so a new generic account goes to this package's
 * SIPAccount through selectedProfile, and other rows open this package's PreconfiguredActivity. It
 * also listens for the stop broadcast and holds an engine binding, both only while the screen is
 * started.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.AdapterView;

import co.jalrizo.corelib.AppBaseActivity;
import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;

/**
 * The branded choice of the kind of account to add.
 */
public class NewSipAccounts extends co.jalrizo.corelib.NewSipAccounts {
	BackgroundEngine engine;
	boolean bound = false;
	private BroadcastReceiver receiver = new NewSipAccountsReceiver(this);
	private ServiceConnection connection = new NewSipAccountsServiceConnection(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			// Set before startActivity because the editor's onCreate copies selectedProfile into
			// its profile.
			SIPAccount.selectedProfile = new Profile();
			Intent intent = new Intent(this, SIPAccount.class);
			intent.putExtra("newaccount", true);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, PreconfiguredActivity.class));
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(receiver, AppBaseActivity.stopAppFilter);
		getApplicationContext().bindService(new Intent(this, BackgroundEngine.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// Unregistered in onStop to match the registration in onStart, so a restart registers the
		// receiver again without doubling it.
		unregisterReceiver(receiver);
		if (bound) {
			getApplicationContext().unbindService(connection);
			bound = false;
		}
		super.onStop();
	}
}
