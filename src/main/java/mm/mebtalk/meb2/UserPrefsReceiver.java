/*
 * Closes the UserPrefs screen whenever a broadcast it is registered for arrives; the intent itself
 * is never read.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UserPrefsReceiver extends BroadcastReceiver {
  final UserPrefs prefs;

  UserPrefsReceiver(UserPrefs prefs) {
    super();
    this.prefs = prefs;
  }

  public final void onReceive(Context context, Intent intent) {
    prefs.finish();
  }
}
