/*
 * Lists the provider names; tapping row n builds a new Profile whose AccountName and Domain are
 * entry n of preconfigured_names and preconfigured_domains, passes it to openEditor and finishes.
 * The engine service is bound from onStart to onStop, and the stop broadcast receiver is
 * registered from onCreate to onDestroy.
 */
package co.jalrizo.corelib;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The providers this app comes configured for. Picking one creates an
 * account with that provider's server and opens it for the credentials.
 */
public class PreconfiguredActivity extends ListActivity {
	BackgroundEngine service;
	/**
	 * onStop unbinds only when this is true; this class itself only resets it to false.
	 */
	boolean serviceBound = false;
	private BroadcastReceiver stopReceiver = new ActivityFinishReceiver(this);
	private ServiceConnection serviceConnection = new PreconfiguredServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.preconfigured);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.preconfigured_row, R.id.preconfigured_title,
				getResources().getStringArray(R.array.preconfigured_names)));
		registerReceiver(stopReceiver, AppBaseActivity.stopAppFilter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Profile profile = new Profile();
		// Both arrays are read at the same position, so they must list providers in the same order
		// and the domains array must be at least as long as the names.
		profile.AccountName = getResources().getStringArray(R.array.preconfigured_names)[position];
		profile.Domain = getResources().getStringArray(R.array.preconfigured_domains)[position];
		openEditor(profile);
		finish();
	}

	/** Opens the account editor on the new account for its credentials. */
	protected void openEditor(Profile profile) {
		// The profile is handed over through a static field, not the intent; the branded subclass
		// overrides openEditor to use its own editor's field.
		SIPAccount.profile = profile;
		Intent intent = new Intent(this, SIPAccount.class);
		intent.putExtra("newaccount", true);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bound on the application context, and undone in onStop through the same context and
		// connection.
		getApplicationContext().bindService(new Intent(this, BackgroundEngine.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		if (serviceBound) {
			getApplicationContext().unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here rather than in onStop, to match the registration in onCreate, so the
		// receiver stays active while the screen is stopped.
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}
}
