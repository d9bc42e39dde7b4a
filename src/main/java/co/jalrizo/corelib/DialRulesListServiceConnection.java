package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListView;

final class DialRulesListServiceConnection implements ServiceConnection
{
  final DialRulesList activity;
  
  DialRulesListServiceConnection(DialRulesList a)
  {
    this.activity = a;
  }

  // Called when the connection with the service is established
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)  
  {    
    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
    
    activity.engine = binder.getEngine();
    activity.bound = true;
    
    ListView lv = (ListView) activity.findViewById(R.id.sipaccountslist); 
      
    activity.refreshRules();
    
  }

  // Called when the connection with the service disconnects unexpectedly
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    activity.bound = false;
  }
};
