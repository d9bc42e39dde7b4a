/*
 * Renders the favourites list. Row 0 is a title showing the active SIP account name and a
 * registration-state icon. Every other row shows a label and a number taken from two parallel
 * lists at the same position. The number list is handed to ArrayAdapter, so its size sets the row
 * count.
 */
package co.jalrizo.corelib;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class FavoriteListAdapter extends ArrayAdapter {
  private ArrayList numbers;
  private ArrayList types;
  final FavoriteListActivity activity;
  
  FavoriteListAdapter(FavoriteListActivity a, ArrayList numbers, ArrayList types) {
    super(a, R.layout.diallist_row, numbers);
    
    this.activity  = a;
    this.numbers = numbers;
    this.types   = types;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = this.activity.getLayoutInflater();
    View rowView = null;
    SharedSettings settings = SharedSettings.getInstance();
    
    // Each active profile overwrites the title text and icon, so the last active profile in
    // settings order is the one shown; with none, the title keeps the layout's text.
    if(position == 0)
    {
      rowView = inflater.inflate(R.layout.diallist_title, parent, false);
      TextView txtTitle = (TextView) rowView.findViewById(R.id.sip_profile_name);
        
      for(Profile p : settings.getProfiles())
      {
        if(p.active == true)
        {
          txtTitle.setText(p.AccountName);
          AccountInfo state = settings.getDisplayState().get(p.ProfileId);
  
          ImageView imgView = (ImageView) rowView.findViewById(R.id.selector_image);
          // States outside these five leave the layout's default image.
          if(state.state == AccountState.NETWORK_UNAVAILABLE)
          {
            imgView.setImageResource(R.drawable.no_network40);
          }
          else if(state.state == AccountState.NOT_REGISTERED)
          {
            imgView.setImageResource(R.drawable.not_registered40);
          }
          else if(state.state == AccountState.REGISTERING)
          {
            imgView.setImageResource(R.drawable.registering40);
          }
          else if(state.state == AccountState.REGISTER_ERROR)
          {
            imgView.setImageResource(R.drawable.register_error40);
          }
          else if(state.state == AccountState.REGISTERED)
          {
            imgView.setImageResource(R.drawable.registered40);
          }
          
        }
      }
      txtTitle.setTextColor(Color.WHITE);
    }
    else
    {
      // Rows are inflated fresh each time, and convertView is not reused.
      rowView = inflater.inflate(R.layout.diallist_row, parent, false);
      TextView txtTitle = (TextView) rowView.findViewById(R.id.phone_type);
      TextView sipNumber = (TextView) rowView.findViewById(R.id.phone_sip_number);
    
          // types must be at least as long as numbers. For example, position 2 shows types[2] as
          // the label and numbers[2] below it.
          String num = (String)this.numbers.get(position);
          String t   = (String)this.types.get(position);

          txtTitle.setText(t);
          sipNumber.setText(num);
    }

    return rowView;
  }
}
