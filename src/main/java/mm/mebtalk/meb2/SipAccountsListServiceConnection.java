/*
 * Gives SipAccountsList the background engine once bound and then fills the list, so accounts are
 * loaded only after the connection exists.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.jalrizo.corelib.BackgroundEngineBinder;

final class SipAccountsListServiceConnection implements ServiceConnection {
  final SipAccountsList list;

  SipAccountsListServiceConnection(SipAccountsList list) {
    super();
    this.list = list;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
    list.engine = binder.getEngine();
    list.bound = true;
    list.findViewById(R.id.sipaccountslist);
    // Runs after engine and bound are set, so loading can rely on both.
    list.loadAccounts();
  }

  public final void onServiceDisconnected(ComponentName name) {
    list.bound = false;
  }
}
