/*
 * Builds one row per account name for a list. Each row shows the name at its position and a green
 * tick or an empty box, depending on whether the Profile at the same index in SharedSettings is
 * active. Names and profiles are matched only by index, so both lists must share order and have a
 * profile for every name.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class SipDetailAdapter extends ArrayAdapter {
	Activity activity;
	private ArrayList names;

	private static Dialog alert;
	private static ListView modeList;
	private static final String REG_ICON_TAG = "RegIcon";
	private static BackgroundEngine mService;
	public static final String DIAL_ACCOUNT_CHANGED = "co.jalrizo.corelib.action.DIAL_ACC_CHANGED";

	SipDetailAdapter(Activity a,ArrayList s) {
		super(a,R.layout.sipdetail_row, s);
		activity = a;
		names = s;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View row = inflater.inflate(R.layout.sipdetail_row, parent, false);
		TextView name = (TextView) row.findViewById(R.id.sipdetail_name);		
		name.setText((CharSequence) names.get(position));
		
		SharedSettings mSettings = SharedSettings.getInstance();
		Profile profile = mSettings.getProfiles().get(position);
		
	    mSettings.getDisplayState().get(profile.ProfileId);
		ImageView registrationState = (ImageView) row.findViewById(R.id.activeaccount);
		
		// Only an active profile gets the green tick; every other profile shows the box.
		if (profile.active == true) {
			registrationState.setImageResource(R.drawable.greentick);
		} else {
			registrationState.setImageResource(R.drawable.box);
		}
	
		return (row);	
	}
}
