/*
 * Builds one row for each profile in the SIP accounts list, inflating a new row on every call and
 * reading the profile at the same position from SharedSettings. When exactly one profile exists,
 * the label shows the account name passed in; otherwise it shows the profile's Username. An icon
 * shows a green tick for the active profile and a box for the others.
 */
package mm.mebtalk.meb2;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;
import co.jalrizo.corelib.SharedSettings;

import java.util.ArrayList;

class SipDetailAdapter extends ArrayAdapter {
	private static final String REG_ICON_TAG = "RegIcon";

	Activity activity;
	private ArrayList accounts;
	private static ListView modeList;
	private static Dialog alert;
	private static BackgroundEngine mService;
	
	/**
	 * accounts must follow the order of SharedSettings profiles, because getView indexes both with
	 * the same position.
	 */
	SipDetailAdapter(Activity activity, ArrayList accounts) {
		super(activity, R.layout.sipdetail_row, accounts);
		this.activity = activity;
		this.accounts = accounts; 
	}

	public static final String DIAL_ACCOUNT_CHANGED = "co.jalrizo.corelib.action.DIAL_ACC_CHANGED";
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// convertView is not reused, so each call inflates a new row.
		View row = inflater.inflate(R.layout.sipdetail_row, parent, false);
    
		TextView label=(TextView)row.findViewById(R.id.sipdetail_name);
		Profile profile;
		SharedSettings settings = SharedSettings.getInstance();
		
		profile=settings.getProfiles().get(position);
		// For example, with two profiles, row 1 shows the second profile's Username rather than
		// its name from accounts.
		if(settings.getProfiles().size() == 1){
		    label.setText((CharSequence) accounts.get(position));
		}else{	
		    label.setText(profile.Username);
		}
		
	    settings.getDisplayState().get(profile.ProfileId);
	    ImageView iv = (ImageView) row.findViewById(R.id.activeaccount);
	    
	    if (profile.active){
	    	iv.setImageResource(R.drawable.greentick);
	    }else{
	    	iv.setImageResource(R.drawable.box);
	    	
	    }
	    
		return row;
	}	
}
