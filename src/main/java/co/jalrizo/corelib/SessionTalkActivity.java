/*
 * Hosts the main tabbed screen, with five action bar tabs (Dialler, History, Contacts, Favorites,
 * Settings), each attached through a FragmentTabListener. SharedSettings is disabled in onCreate
 * and re-enabled in onDestroy. BackgroundEngine is started when SharedSettings reports the engine
 * is not running, and the screen binds to it between onResume and onPause. Receivers for the
 * end-call and stop-app broadcasts are registered in onCreate and removed in onDestroy.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SessionTalkActivity extends SherlockFragmentActivity {
	boolean serviceBound = false;
	BackgroundEngine service;
	public static final String CALL_ENDED = "co.jalrizo.corelib.action.END_CALL";
	/**
	 * Bundle key under which onSaveInstanceState stores the selected tab index and onCreate reads
	 * it back.
	 */
	public static String activeTabKey = "activeTab";
	private BroadcastReceiver callEndedReceiver = new SessionTalkRefreshReceiver(
			this);

	private BroadcastReceiver stopReceiver = new SessionTalkFinishReceiver(this);

	private ServiceConnection serviceConnection = new SessionTalkServiceConnection(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is caught and ignored, so the steps after a failing one are
		// silently skipped.
		try {

			setContentView(R.layout.main);
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.addTab(actionBar
					.newTab()
					.setIcon(R.drawable.keypad)
					.setText("Dialler")
					.setTabListener(
							new FragmentTabListener(this, "Dialler",
									Dialler.class)));
			actionBar.addTab(actionBar
					.newTab()
					.setIcon(R.drawable.history)
					.setText("History")
					.setTabListener(
							new FragmentTabListener(this, "History",
									History.class)));
			actionBar.addTab(actionBar
					.newTab()
					.setIcon(R.drawable.contacts)
					.setText("Contacts")
					.setTabListener(
							new FragmentTabListener(this, "Contacts",
									ContactsActivity.class)));
			actionBar.addTab(actionBar
					.newTab()
					.setIcon(R.drawable.star)
					.setText("Favorites")
					.setTabListener(
							new FragmentTabListener(this, "Favorites",
									Favorites.class)));
			actionBar.addTab(actionBar
					.newTab()
					.setIcon(R.drawable.settingstab)
					.setText("Settings")
					.setTabListener(
							new FragmentTabListener(this, "Settings",
									SettingsFragment.class)));

			// The tab is restored only when the activity is recreated; on a fresh start the first
			// tab added stays selected.
			if (savedInstanceState != null)
				getSupportActionBar().setSelectedNavigationItem(
						savedInstanceState.getInt(activeTabKey));

			SharedSettings sharedSettings = SharedSettings.getInstance();
			sharedSettings.setEnabled(false);
			if (!SharedSettings.engineRunning)
				startService(new Intent(this, BackgroundEngine.class));

			// Set up call ended receiver
			final IntentFilter sipCallStateFilter = new IntentFilter();
			sipCallStateFilter.addAction(CALL_ENDED);
			this.registerReceiver(callEndedReceiver, sipCallStateFilter);

			// Filter for the stop_app actions

			IntentFilter finishFilter = new IntentFilter();
			finishFilter.addAction("co.jalrizo.corelib.ACTION_STOP_APP");
			this.registerReceiver(stopReceiver, finishFilter);

			// When launched with "launchcall" set to true, opens CallScreen with "dial" false and
			// "incoming_call" true on top of the tabs.
			if (getIntent().getBooleanExtra("launchcall", false)) {
				Intent startCallIntent = new Intent(this, CallScreen.class);
				startCallIntent.putExtra("dial", false);
				startCallIntent.putExtra("incoming_call", true);
				startActivity(startCallIntent);

			}

		} catch (Exception err) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister the receivers
		this.unregisterReceiver(stopReceiver);
		stopReceiver = null;
		this.unregisterReceiver(callEndedReceiver);
		callEndedReceiver = null;
		SharedSettings sharedSettings = SharedSettings.getInstance();
		sharedSettings.setEnabled(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent. "launchcall" is checked in onCreate, so a new intent
		// delivered here does not open CallScreen by itself.
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Unbinds only while serviceBound is true, then clears it so that a later pause does
			// not unbind again.
			if (serviceBound) {
				getApplicationContext().unbindService(serviceConnection);
				serviceBound = false;
			}

			
		} catch (Exception e) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Intent intent = new Intent(SessionTalkActivity.this,
					BackgroundEngine.class);
			getApplicationContext().bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception err) {
		}
	}

	// A call has ended: the history tab shows it
	void refreshHistory() {
		// Looks the fragment up by the same "History" tag given to its tab listener and reloads it
		// only if it exists and is attached; otherwise nothing happens.
		History history = (History) getSupportFragmentManager().findFragmentByTag("History");
		if (history != null && history.isAdded()) {
			history.reload();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		int activeTabIndex = getSupportActionBar()
				.getSelectedNavigationIndex();
		outState.putInt(activeTabKey, activeTabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
