/*
 * Runnable that sends the user to an account setup screen and marks the launch with the noaccount
 * extra.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.Intent;

final class NoAccountRedirectTask implements Runnable
{
  final DiallerServiceConnection connection;
  
  NoAccountRedirectTask(DiallerServiceConnection c)
  {
    this.connection = c;
  }

  @Override
  public final void run()
  {
    Intent intent ;
	  
    // When the whitelabel string resource is exactly No, the built-in SipAccountsList opens; any
    // other value targets a LoginActivity class inside the app's own package.
    if(connection.dialler.getString(R.string.whitelabel).equals("No"))
    { 
    	intent = new Intent(connection.dialler.getSherlockActivity(), SipAccountsList.class);
    }
    else
    {
    	intent = new Intent();
    	intent.setComponent(new ComponentName(connection.dialler.getSherlockActivity().getPackageName(),connection.dialler.getSherlockActivity().getPackageName() + ".LoginActivity"));
    	
    }

    // mark the launch as having no account
    intent.putExtra("noaccount",true);
    
    connection.dialler.startActivity(intent);
  }
}
