/*
 * On any broadcast, rebuilds the Favorites action bar menu, but only when the engine reports no
 * calls.
 */
package co.jalrizo.corelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FavoritesInvalidateReceiver extends BroadcastReceiver
{
  final Favorites favorites;
  
  FavoritesInvalidateReceiver(Favorites f)
  {
    this.favorites = f;
  }

  @Override
  public final void onReceive(Context ctx, Intent intent)
  {
    // Any exception from the engine query or activity lookup is caught and ignored, leaving the
    // menu unchanged.
    try
    {
      if(favorites.engine.getCallControl().getCallInfos().size() == 0)
        favorites.getSherlockActivity().invalidateOptionsMenu();
    }
    catch (Exception e) {
      
    }
  } 
};
