/*
 * Connects the Help screen to the background engine service, storing the engine and a bound flag
 * on Help as the connection comes and goes.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.jalrizo.corelib.BackgroundEngineBinder;
import co.jalrizo.corelib.TopLevelAccounts;

final class HelpServiceConnection implements ServiceConnection {
  final Help help;

  HelpServiceConnection(Help help) {
    super();
    this.help = help;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    BackgroundEngineBinder engineBinder = (BackgroundEngineBinder) service;
    help.engine = engineBinder.getEngine();
    help.bound = true;
  }

  public final void onServiceDisconnected(ComponentName name) {
    // This uses the engine stored by onServiceConnected, so it relies on that callback having run
    // first.
    help.engine.setTopLevelAccounts((TopLevelAccounts) null);
    help.bound = false;
  }
}
