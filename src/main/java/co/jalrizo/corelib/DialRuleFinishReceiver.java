/*
 * Broadcast receiver that finishes its DialRuleActivity on every broadcast it gets; which
 * broadcasts arrive depends on the filter used at registration.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DialRuleFinishReceiver extends BroadcastReceiver
{
  final DialRuleActivity activity;
  
  DialRuleFinishReceiver(DialRuleActivity a)
  {
    this.activity = a;
  }

  @Override
  public final void onReceive(Context ctx, Intent intent)
  {
    activity.finish();
  }
};
