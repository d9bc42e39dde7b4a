package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DialRuleServiceConnection implements ServiceConnection
{
  final DialRuleActivity activity;
  
  DialRuleServiceConnection(DialRuleActivity a)
  {
    this.activity = a;
  }

  // Called when the connection with the service is established
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)  
  {    
    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
    
    activity.backgroundEngine = binder.getEngine();
    
    activity.bound = true;
  }

  // Called when the connection with the service disconnects unexpectedly
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    activity.bound = false;
  }
};
