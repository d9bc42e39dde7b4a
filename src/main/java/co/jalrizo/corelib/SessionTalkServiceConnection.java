/*
 * Binding callback for SessionTalkActivity: on connect it stores the engine and sets serviceBound.
 * If the activity was launched with a CALL or CALL_PRIVILEGED intent, it then places a call to the
 * decoded number through the engine.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.net.URLDecoder;

final class SessionTalkServiceConnection implements ServiceConnection {
	
	final SessionTalkActivity activity;
	
	SessionTalkServiceConnection(SessionTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	    try {
	    	BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
	    	activity.service = binder.getEngine();
	    	activity.serviceBound = true;
	    	Intent intent = activity.getIntent();
			if(intent.getAction().equals("android.intent.action.CALL_PRIVILEGED")||intent.getAction().equals("android.intent.action.CALL")){
				// The intent is cleared before dialing, so a later reconnect does not place the
				// same call again.
				activity.setIntent(null);
				// The data string is URL-decoded as UTF-8 and the tel: prefix dropped; for
				// example, tel:%2B123 becomes +123.
				String number = URLDecoder.decode(intent.getDataString(), "UTF-8");
				number = number.replace("tel:", "");
				if (number != null) {
					MakeCall.placeCall(null, null, -1, number, activity, activity.service);
				}
			}
	    }catch(Exception e) {
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	    activity.serviceBound = false;
	}
	
}
