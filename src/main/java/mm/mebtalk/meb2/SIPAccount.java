/*
 * The core account editor, given its profile through the static selectedProfile that callers set
 * before starting it. It keeps a stop receiver from onCreate to onDestroy and an engine binding
 * from onStart to onStop, and answers every dialog request with the same yes/no question about
 * dismissing the profile.
 */
package mm.mebtalk.meb2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import co.jalrizo.corelib.AppBaseActivity;
import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;

/**
 * The branded account editor: the core editor, opened on the selected account.
 */
public class SIPAccount extends co.jalrizo.corelib.SIPAccount {
	/**
	 * Lets the starting screen hand over a Profile object directly; the value stays set after use
	 * until it is replaced.
	 */
	public static Profile selectedProfile;
	BackgroundEngine engine;
	boolean bound = false;
	private BroadcastReceiver receiver = new SipAccountReceiver(this);
	private ServiceConnection connection = new SipAccountServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so anything the core onCreate reads from profile is this
		// account.
		profile = selectedProfile;
		super.onCreate(savedInstanceState);
		registerReceiver(receiver, AppBaseActivity.stopAppFilter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets this dialog; as it is not cancelable, Back does not dismiss it and
		// the user must pick Yes or No.
		return new AlertDialog.Builder(this).setMessage(R.string.dismissprofilemessage)
				.setTitle(R.string.dismissprofiletitle).setCancelable(false)
				.setPositiveButton("Yes", new SipAccountExitListener(this))
				.setNegativeButton("No", new SipAccountCancelListener(this)).create();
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
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
