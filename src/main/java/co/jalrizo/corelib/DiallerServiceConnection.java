/*
 * Wires the dialler screen to the background engine once the service binds. On connect it stores
 * the engine, registers the dialler with it, marks it bound and refreshes the top bar. The bar
 * shows either the active profile's registration state or a no-accounts message, in which case a
 * redirect task is also scheduled. It then picks the call button image from the pending-transfer
 * flag, refreshes the menu and clears the dialled number. Disconnect unregisters the dialler and
 * clears the bound flag.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

final class DiallerServiceConnection implements ServiceConnection
{
  final Dialler dialler;
  
  DiallerServiceConnection(Dialler d)
  {
    this.dialler = d;
  }

  // Called when the connection with the service is established
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)  
  {    
    BackgroundEngineBinder binder = (BackgroundEngineBinder) service;
    
    dialler.engine = binder.getEngine();
    dialler.engine.setDialler(dialler);
    dialler.isBound = true;
    
    SharedSettings settings              = SharedSettings.getInstance();
    Profile activeProfile = settings.getActiveProfile();
    
    if(activeProfile != null)
    {
      AccountState s;
      
      // The display state is looked up by the active profile's ProfileId, so that map needs an
      // entry for it.
      s = settings.getDisplayState().get(activeProfile.ProfileId).state;
      
      dialler.updateRegState(s, activeProfile.ProfileId, Dialler.noErrorCode);
    }
    else
    {
      // These lookups need the dialler's view to exist when binding completes.
      ImageButton pButt = (ImageButton) dialler.getView().findViewById(R.id.registration_icon);
      TextView sipAccount = (TextView) dialler.getView().findViewById(R.id.sipaccount);
      TextView regstate = (TextView) dialler.getView().findViewById(R.id.regstate);
      pButt.setVisibility(View.INVISIBLE);
      sipAccount.setText(dialler.getString(R.string.top_level_noaccounts_title));
      regstate.setText("");
      
      // The redirect runs after 2000 ms when the whitelabel string equals "No", and immediately
      // otherwise.
      new Handler().postDelayed(new NoAccountRedirectTask(this),dialler.getString(R.string.whitelabel).equals("No")?2000:0);
      
    }
    
    ImageButton callBtn = (ImageButton) dialler.getView().findViewById(R.id.call1);
    if(settings.transferPending)
    {
      callBtn.setImageResource(R.drawable.xfer);
    }
    else
    {
      callBtn.setImageResource(R.drawable.callbtnimg);
    }
    
    dialler.getSherlockActivity().invalidateOptionsMenu();
    
    ((EditText) dialler.getView().findViewById(R.id.dialledNumber)).setText("");
  }

  // Called when the connection with the service disconnects unexpectedly
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    dialler.engine.setDialler(null);
    dialler.isBound = false;
  }
};
