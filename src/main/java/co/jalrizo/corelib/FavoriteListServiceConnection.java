/*
 * Connects FavoriteListActivity to the background engine service: on connection it stores the
 * engine, marks the activity bound, and loads contacts using the launch intent's extras.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class FavoriteListServiceConnection implements ServiceConnection
{
  final FavoriteListActivity activity;
  
  FavoriteListServiceConnection(FavoriteListActivity a)
  {
    this.activity = a;
  }

  // Called when the connection with the service is established
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)  
  {    
    // Throws ClassCastException unless the service returns a BackgroundEngineBinder from its
    // binding.
    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
    
    this.activity.engine = binder.getEngine();
    
    this.activity.bound = true;
    
    Intent intent    = this.activity.getIntent();
    // Defaults to false when the sipselector extra is absent.
    this.activity.returning = intent.getBooleanExtra("sipselector", false);
    
    String callType  = intent.getStringExtra("calltype");
    String numberPre = intent.getStringExtra("number");
    
    // Runs last, after engine and bound are set; number or calltype is null when that extra is
    // missing.
    this.activity.loadContacts(numberPre, callType);
    
  }

  // Called when the connection with the service disconnects unexpectedly
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // Only bound is cleared here; the stored engine reference is kept.
    this.activity.bound = false;
  }
};
