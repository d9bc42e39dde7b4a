/*
 * Reloads the held activity's history whenever any broadcast arrives.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SessionTalkRefreshReceiver extends BroadcastReceiver {

	final SessionTalkActivity activity;
	
	SessionTalkRefreshReceiver(SessionTalkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent){
		// Any exception from the refresh is caught and dropped, so it never propagates out of
		// onReceive.
		try {
			activity.refreshHistory();
		} catch(Exception e) {}
	}
}
