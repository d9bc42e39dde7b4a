/*
 * Passes the background engine from the bound service to NewSipAccounts and tracks whether the
 * binding is live through its bound flag.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.jalrizo.corelib.BackgroundEngineBinder;

final class NewSipAccountsServiceConnection implements ServiceConnection {
  final NewSipAccounts accounts;

  NewSipAccountsServiceConnection(NewSipAccounts accounts) {
    super();
    this.accounts = accounts;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
    accounts.engine = engineBinder.getEngine();
    accounts.bound = true;
  }

  /**
   * Only the flag is cleared; the engine reference stays set, so check bound before using it.
   */
  public final void onServiceDisconnected(ComponentName name) {
    accounts.bound = false;
  }
}
