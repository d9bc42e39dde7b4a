/*
 * Background thread that waits SplashActivity.splashDelay seconds, then opens SessionTalkActivity
 * and closes the splash screen unless it is already finishing; a failed or interrupted sleep is
 * only logged and the hand-off still goes ahead.
 */
package mm.mebtalk.meb2;

import android.content.Intent;
import android.util.Log;

import co.jalrizo.corelib.SessionTalkActivity;

final class SplashThread extends Thread {
  final SplashActivity splash;

  private SplashThread(SplashActivity activity) {
    super();
    this.splash = activity;
  }

  SplashThread(SplashActivity activity, byte b) {
    this(activity);
  }

  public final void run() {
    try {
      Thread.sleep(SplashActivity.splashDelay * 1000L);
    } catch (Exception e) {
      Log.e(SplashActivity.className, e.getMessage());
    }
    if (splash.isFinishing())
      return;
    Intent intent = new Intent(splash, SessionTalkActivity.class);
    splash.startActivity(intent);
    splash.finish();
  }

}
