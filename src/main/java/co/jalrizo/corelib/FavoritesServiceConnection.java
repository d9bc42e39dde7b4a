package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class FavoritesServiceConnection implements ServiceConnection
{
  final Favorites favorites;
  
  FavoritesServiceConnection(Favorites f)
  {
    this.favorites = f;
  }

  // Called when the connection with the service is established
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)  
  {    
    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
    
    this.favorites.engine = binder.getEngine();
    this.favorites.engineBound = true;
    this.favorites.getSherlockActivity().invalidateOptionsMenu();

  }

  // Called when the connection with the service disconnects unexpectedly
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    this.favorites.engineBound = false;
  }
}
