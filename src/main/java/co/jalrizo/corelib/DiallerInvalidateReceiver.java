/*
 * On any broadcast, rebuilds the Dialler action bar menu, but only when the engine reports no
 * calls.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DiallerInvalidateReceiver extends BroadcastReceiver
{
  final Dialler dialler;
  
  DiallerInvalidateReceiver(Dialler d)
  {
    this.dialler = d;
  }

  @Override
  public final void onReceive(Context ctx, Intent intent)
  {
    // Any exception from the engine query or activity lookup is caught and ignored, so the menu is
    // simply left as it was.
    try
    {
      if(dialler.engine.getCallControl().getCallInfos().size() == 0)
        dialler.getSherlockActivity().invalidateOptionsMenu();
    }
    catch (Exception e) {
      
    }
  } 
};
