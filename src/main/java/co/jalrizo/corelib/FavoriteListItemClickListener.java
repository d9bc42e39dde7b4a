/*
 * Acts on a tap in the favourites list. Row 0 closes it and opens the account list with drop false
 * and favoriteLaunch true. Row 1 places a normal call, and later rows place a call with a transfer
 * pending. Calls use the contact details held in static fields of FavoriteListActivity.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FavoriteListItemClickListener implements AdapterView.OnItemClickListener
{
  final FavoriteListActivity activity;
  
  FavoriteListItemClickListener(FavoriteListActivity a)
  {
    this.activity = a;
    
  }

  @Override
  public final void onItemClick(AdapterView<?> adapter, View view, int index, long id)
  {
    SharedSettings settings = SharedSettings.getInstance();
    
    if(index == 0)
    { 
      this.activity.finish();
      
      Intent intent = new Intent(this.activity, TopLevelAccounts.class);
      
      intent.putExtra("drop", false);
      intent.putExtra("favoriteLaunch", true);
      
      this.activity.startActivity(intent);
    }
    else if(index == 1)
    {
      // transferPending lives in shared settings, so its value outlasts this activity; row 1
      // clears it, and rows from 2 onward set it.
      settings.transferPending = false;
      this.activity.finish();
      TextView sipNumberView = (TextView)view.findViewById(R.id.phone_sip_number);
      String destNumber = sipNumberView.getText().toString();
      
      // finish() only asks for the activity to close, so the row's number can still be read; an
      // empty number places no call.
      if (sipNumberView.getText().length() != 0)
      {
        MakeCall.placeCall(FavoriteListActivity.selectedName, FavoriteListActivity.selectedType, FavoriteListActivity.selectedContactId, destNumber, this.activity,this.activity.engine);
      }
    }
    else
    {
      settings.transferPending = true;
      this.activity.finish();
      TextView sipNumberView = (TextView)view.findViewById(R.id.phone_sip_number);
      String destNumber = sipNumberView.getText().toString();
      
      if (sipNumberView.getText().length() != 0)
      {
        MakeCall.placeCall(FavoriteListActivity.selectedName, FavoriteListActivity.selectedType, FavoriteListActivity.selectedContactId, destNumber, this.activity,this.activity.engine);
      }
    }
  }

}
