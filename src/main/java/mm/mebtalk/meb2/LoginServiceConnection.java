/*
 * When the login screen binds to the engine service, stores the engine and checks for an active
 * profile. If one exists, login is skipped: a profileExists flag goes into default shared
 * preferences and SessionTalkActivity replaces this screen.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import co.jalrizo.corelib.BackgroundEngineBinder;
import co.jalrizo.corelib.SessionTalkActivity;
import co.jalrizo.corelib.SharedSettings;

final class LoginServiceConnection implements ServiceConnection {
  final LoginActivity activity;

  LoginServiceConnection(LoginActivity activity) {
    super();
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
    activity.engine = engineBinder.getEngine();
    activity.bound = true;

    // A null active profile means no account is configured yet, so the login screen stays open.
    if (SharedSettings.getInstance().getActiveProfile() != null) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean("profileExists", true);
      // commit writes synchronously, so the flag is stored before the activity changes.
      editor.commit();
      Intent intent = new Intent(activity, SessionTalkActivity.class);
      activity.startActivity(intent);
      // Finishing removes the login screen from the back stack, so Back from the next activity
      // does not return here.
      activity.finish();
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    activity.bound = false;
  }
}
