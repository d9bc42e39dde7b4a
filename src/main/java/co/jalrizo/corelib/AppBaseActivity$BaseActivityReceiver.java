package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppBaseActivity$BaseActivityReceiver extends BroadcastReceiver {

	final AppBaseActivity activity;
	
	public AppBaseActivity$BaseActivityReceiver(AppBaseActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AppBaseActivity.ACTION_STOP_APP))
			activity.finish();
	}

}
