/*
 * Closes the PreconfiguredActivity whenever a broadcast it is registered for arrives; the intent's
 * contents are not read.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PreconfiguredReceiver extends BroadcastReceiver {
  final PreconfiguredActivity activity;

  PreconfiguredReceiver(PreconfiguredActivity activity) {
    super();
    this.activity = activity;
  }

  public final void onReceive(Context context, Intent intent) {
    activity.finish();
  }
}
