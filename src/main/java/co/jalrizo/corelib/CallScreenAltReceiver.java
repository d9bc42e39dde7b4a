/*
 * Broadcast receiver tied to one CallScreen, which its constructor stores in a final field.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallScreenAltReceiver extends BroadcastReceiver {

	final CallScreen screen;

	CallScreenAltReceiver(final CallScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
	}
}
