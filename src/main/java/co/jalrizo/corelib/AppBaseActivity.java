/*
 * Base activity that lets one screen close every open screen built on it. Each instance registers
 * a receiver for the stop-app broadcast in onCreate and removes it in onDestroy.
 * closeAllActivities sends that broadcast, so each activity still registered finishes itself.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class AppBaseActivity extends SherlockFragmentActivity {

	public static final String ACTION_STOP_APP = "co.jalrizo.corelib.ACTION_STOP_APP";
	/**
	 * Built once in the static block and shared by every instance, since all of them listen for
	 * the same single action.
	 */
	public static final IntentFilter stopAppFilter;
	static {
		stopAppFilter = new IntentFilter();
		stopAppFilter.addAction(ACTION_STOP_APP);
	}
	private AppBaseActivity.BaseActivityReceiver baseActivityReceiver = new AppBaseActivity.BaseActivityReceiver(this);
	
	/**
	 * Sends the broadcast to all registered receivers, including this activity's own, so the
	 * caller finishes too.
	 */
	protected void closeAllActivities()
	{
		sendBroadcast(new Intent(AppBaseActivity.ACTION_STOP_APP));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(baseActivityReceiver, stopAppFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(baseActivityReceiver);
	}
	
	/**
	 * Lets a subclass stop hearing the stop broadcast before its onDestroy runs.
	 */
	protected void unRegisterBaseActivityReceiver(){
		unregisterReceiver(baseActivityReceiver);
	}

	public static class BaseActivityReceiver extends BroadcastReceiver {

		/**
		 * The activity that registered this receiver and that gets finished on the stop action.
		 */
		final AppBaseActivity activity;

		public BaseActivityReceiver(AppBaseActivity activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the stop action finishes the activity; any other action is ignored.
			if (intent.getAction().equals(AppBaseActivity.ACTION_STOP_APP))
				activity.finish();
		}

	}
}
