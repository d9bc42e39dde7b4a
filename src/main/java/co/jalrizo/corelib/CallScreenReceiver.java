/*
 * Broadcast receiver tied to one CallScreen, which its constructor stores in a final field.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallScreenReceiver extends BroadcastReceiver {

	final CallScreen screen;

	CallScreenReceiver(final CallScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
	}
}
