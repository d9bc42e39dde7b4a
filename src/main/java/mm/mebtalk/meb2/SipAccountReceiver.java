/*
 * Closes the SIPAccount screen whenever a broadcast it is registered for arrives; the intent
 * itself is never read.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SipAccountReceiver extends BroadcastReceiver {
  final SIPAccount account;

  SipAccountReceiver(SIPAccount account) {
    super();
    this.account = account;
  }

  public final void onReceive(Context context, Intent intent) {
    account.finish();
  }
}
