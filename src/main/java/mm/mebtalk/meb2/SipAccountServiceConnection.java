/*
 * Passes the background engine from the bound service to SIPAccount and keeps its bound flag in
 * step with the connection.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.jalrizo.corelib.BackgroundEngineBinder;

final class SipAccountServiceConnection implements ServiceConnection {
  final SIPAccount account;

  SipAccountServiceConnection(SIPAccount account) {
    super();
    this.account = account;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
    account.engine = engineBinder.getEngine();
    account.bound = true;
  }

  /**
   * Only the flag is cleared; the engine reference stays set, so check bound before using it.
   */
  public final void onServiceDisconnected(ComponentName name) {
    account.bound = false;
  }
}
