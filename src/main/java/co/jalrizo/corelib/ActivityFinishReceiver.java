/*
 * Finishes the held activity whenever any broadcast arrives, ignoring the context and the intent's
 * contents.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityFinishReceiver extends BroadcastReceiver {

	final PreconfiguredActivity activity;
	
	ActivityFinishReceiver(PreconfiguredActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context c, Intent i){
        activity.finish();
	}
	
}
