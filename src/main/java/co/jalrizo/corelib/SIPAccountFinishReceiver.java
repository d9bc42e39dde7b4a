/*
 * Calls finish on the held account whenever any broadcast arrives, ignoring the context and the
 * intent's contents.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SIPAccountFinishReceiver extends BroadcastReceiver {

	final SIPAccount account;
	
	SIPAccountFinishReceiver(SIPAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onReceive(Context c, Intent i){
        account.finish();
	}

}
