/*
 * Closes the NewSipAccounts screen whenever a broadcast it is registered for arrives; the intent
 * itself is never read.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NewSipAccountsReceiver extends BroadcastReceiver {
  final NewSipAccounts accounts;

  NewSipAccountsReceiver(NewSipAccounts accounts) {
    super();
    this.accounts = accounts;
  }

  public final void onReceive(Context context, Intent intent) {
    accounts.finish();
  }
}
