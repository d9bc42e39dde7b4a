/*
 * Passes the background engine from the bound service to PreconfiguredActivity and keeps its bound
 * flag in step with the connection.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.jalrizo.corelib.BackgroundEngineBinder;

final class PreconfiguredServiceConnection implements ServiceConnection {
  final PreconfiguredActivity activity;

  PreconfiguredServiceConnection(PreconfiguredActivity activity) {
    super();
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
    activity.engine = engineBinder.getEngine();
    activity.bound = true;
  }

  /**
   * Only the flag is cleared; the engine reference stays set, so check bound before using it.
   */
  public final void onServiceDisconnected(ComponentName name) {
    activity.bound = false;
  }
}
