/*
 * Starts BackgroundEngine after the device finishes booting, unless the default shared preferences
 * hold autoStart set to false; a missing key counts as true, and any other broadcast action is
 * ignored.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean autostart = settings.getBoolean("autoStart", true);
		
		if (autostart && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
			context.startService(new Intent(context, BackgroundEngine.class));
	}
}
