/*
 * Keeps the last connectivity reading in state and networkInfo; startListening reads them before
 * it registers the receiver, so isConnected and getState answer at once, and each broadcast reads
 * them again before messaging. Messages go only to the handler set by registerHandler. state is
 * volatile so threads other than the receiver's see its latest write.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Watches the device's connectivity. On each change it hands the engine's
 * handler one event per account: network connected, or network unavailable.
 */
public class NetworkConnectivityListener {

	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}

	private Context context;
	private Handler handler;
	private boolean listening = false;
	private volatile State state = State.UNKNOWN;
	private NetworkInfo networkInfo;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			readState();
			// With no handler registered, or no stored accounts, nothing is sent.
			for (Profile p : SharedSettings.getInstance().getProfiles()) {
				if (handler != null) {
					Message msg = handler.obtainMessage(BackgroundEngine.appEventWhat);
					if (state == State.CONNECTED) {
						// The NetworkInfo just read travels with the event; the last two arguments
						// are passed as null.
						msg.obj = new Events.NetworkConnected(p.ProfileId, networkInfo, null, null);
					} else {
						msg.obj = new NetworkUnavailableEvent(p.ProfileId);
					}
					handler.sendMessage(msg);
				}
			}
		}
	};

	NetworkConnectivityListener(Context context) {
		this.context = context;
	}

	private void readState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = cm.getActiveNetworkInfo();
		// A null active network, which the service reports when there is no default network,
		// counts as NOT_CONNECTED, like one present but not connected.
		state = (networkInfo != null && networkInfo.isConnected()) ? State.CONNECTED : State.NOT_CONNECTED;
	}

	public void startListening(Context context) {
		if (!listening) {
			// This context replaces the constructor's and is the one stopListening unregisters
			// from.
			this.context = context;
			readState();
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			listening = true;
		}
	}

	public void stopListening() {
		if (listening) {
			context.unregisterReceiver(receiver);
			listening = false;
		}
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	public void unregisterHandler(Handler handler) {
		// The argument is not compared: whatever handler is registered is cleared.
		this.handler = null;
	}

	public boolean isConnected() {
		return state == State.CONNECTED;
	}

	public State getState() {
		return state;
	}
}
