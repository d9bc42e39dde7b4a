/*
 * Shows the names of the shared SIP profiles and lets the user pick one for outgoing calls, delete
 * one, open one's details or add a new one. The list row index is used directly as an index into
 * the shared profile list, so the adapter must be rebuilt whenever that list changes. The activity
 * binds to BackgroundEngine on every resume and unbinds on pause, saving profiles at that point.
 * Context-menu actions call the engine field, so they rely on the bound service. Launch-source
 * extras from the starting intent choose the entry and exit animations. On pause they also decide
 * which other screen gets a pending-reload flag.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;

public class SipAccountsList extends AppBaseActivity {
	
	private static final String ACCOUNTS_TAG = "SipAccountsList";

	/**
	 * Broadcast after an account is chosen for dialling; the "profile" extra holds its ProfileId.
	 */
	public static final String DIAL_ACCOUNT_CHANGED = "co.jalrizo.corelib.action.DIAL_ACC_CHANGED";

	ArrayAdapter adapter;
	boolean isBound = false;
	/**
	 * Static, so it is shared by all instances. onCreate and refreshList both set it, and the
	 * context menu uses it to redraw the rows.
	 */
	static ListView listView;
	
	BackgroundEngine engine;
	private boolean dropLaunch = false;
	private boolean contactLaunch = false;
	private boolean historyLaunch = false;
	private boolean favoriteLaunch = false;
	
	/**
	 * The same connection object is passed to bindService in onResume and to unbindService in
	 * onPause.
	 */
	private ServiceConnection connection = new SipAccountsListConnection(this);

	// Reload the SIP accounts list view
    public final void refreshList() {
    	// Names are added in profile order, so row i shows getProfiles().get(i). The context menu
    	// and sipdetailClick depend on that match.
    	ListView lv = (ListView) findViewById(R.id.sipaccountslist);
    	
    	// retrieve the current list of names for SIP accounts
    	ArrayList<String> names = new ArrayList<String>();
    	for (Profile profile : SharedSettings.getInstance().getProfiles()) {
    		names.add(profile.AccountName);
    	}
    	adapter = new SipDetailAdapter(this, names);
		listView = lv;
		lv.setAdapter(adapter);
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new SipAccountsListItemClickListener(this));    
		adapter.notifyDataSetChanged();
    }

	@Override
    public boolean onContextItemSelected(final MenuItem item){
    	// info.position is the long-pressed row, used below as an index into the shared profile
    	// list.
    	final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	
		boolean handled = false;
		Profile profile;
		SharedSettings mSettings;
		
		switch(item.getItemId()){
			// Id 0 is the "use for dialling" item added in onCreateContextMenu.
			case 0:   
				{						
					mSettings = SharedSettings.getInstance();
				
					profile = mSettings.getProfiles().get(info.position);
					profile.active = true;
				
					int activeprofile = profile.ProfileId;
				
					// Clears the flag on every other profile, so only the chosen id stays active
					// and getActiveProfile returns it.
					for (Profile p : mSettings.getProfiles()) {
						if (p.ProfileId != activeprofile) {
							p.active = false;
						}
					}
					
					profile = mSettings.getProfiles().get(info.position);
	
					profile.active= true;									    
				    (info.targetView).findViewById(R.id.sip_select_name);
				    				   															
					// The engine is told the outgoing profile before the broadcast goes out.
					// invalidateViews then redraws the rows so the active marker moves.
					Intent intent = new Intent(DIAL_ACCOUNT_CHANGED);
					intent.putExtra("profile", profile.ProfileId);
					engine.getCallControl().setOutgoingProfile(profile.ProfileId);
					SessionTalkApp.getAppContext().getApplicationContext().sendBroadcast(intent);					
					listView.invalidateViews();
					
					handled = true;
											
					break;
				}
		    // Id 1 is the delete item.
		    case 1:
				{						

					 mSettings = SharedSettings.getInstance();
				
					 // The profile is read before its list entry is removed, because its id is
					 // still needed for the engine and display-state calls.
					 profile = mSettings.getProfiles().get(info.position);
				     engine.getRegistrationControl().RemoveProfile(profile.ProfileId);
				    
				     mSettings.getDisplayState().remove(profile.ProfileId);
				     mSettings.getProfiles().remove(info.position);
				
				     engine.getRegistrationControl().removeProfileState(profile.ProfileId);
								     
				   engine.saveProfiles();
				
					// If the deleted profile was the active one, this promotes the new first
					// profile. For example, deleting active row 0 of three makes the old row 1
					// active.
					if( mSettings.getProfiles().size()  != 0) {
						// the first account becomes active when none is
						mSettings.getActiveProfile();
					}
				 
					findViewById(R.id.sipaccountslist);
					// Rebuilds the adapter so row positions match the shortened list.
					refreshList();
					engine.showRegistrationNotification();
					
					handled = true;
				
					break; 
				}
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		return handled;
    }
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.siplist);
		findViewById(R.id.sipaccounts_back);
		listView = (ListView) findViewById(R.id.sipaccountslist);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		listView.setEmptyView(empty);
		ColorDrawable divs = new ColorDrawable(getResources().getColor(R.color.liteblue));
		listView.setDividerHeight(1);
	
		//intent that launched this activity, contains the call drop and launch source indicators
		Intent intent = this.getIntent();
		// Each extra defaults to false when the launching intent does not carry it.
		dropLaunch = intent.getBooleanExtra("drop", false);
		contactLaunch = intent.getBooleanExtra("contactlaunch",false);
		historyLaunch = intent.getBooleanExtra("historyLaunch",false);
		favoriteLaunch = intent.getBooleanExtra("favoriteLaunch",false);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids 0 and 1 must match the cases in onContextItemSelected.
		menu.add(0, 0, 0, getResources().getString(R.string.use_for_dialling));
		menu.add(0,1,0, getResources().getString(R.string.delete));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.siplist_menu, menu);
		return true;
		
	}
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		Intent add = null;
			
    	if (item.getItemId() == R.id.add_account_menu) {
    			// When the whitelabel string is exactly "No", the class is started directly.
    			// Otherwise the component is named from this app's package plus ".NewSipAccounts",
    			// so each build's package resolves its own screen.
    			if (getString(R.string.whitelabel).equals("No")) {
    			add = new Intent(this,NewSipAccounts.class);
    			this.startActivity(add);
    		} else {
    			ComponentName cn = new ComponentName(this.getPackageName(),this.getPackageName()+".NewSipAccounts");
    			Intent i = new Intent();
    			i.setComponent(cn);
    			this.startActivity(i);
    			}
    			 handled = true;
    	} else {
    			handled = super.onOptionsItemSelected(item);
    	}
    	return handled;
    }	
	   
	protected void onStart(){
		super.onStart();	
	}	
	    
	@Override    
	protected void onPause() {
		super.onPause();
		try{
			// isBound guards the unbind and the save, and it is cleared here so a second pause
			// skips both.
			if (isBound) {
				getApplicationContext().unbindService(connection);
				isBound = false;
				engine.saveProfiles();
			}
			// Only the first set launch flag applies. The contact, history and favourite cases set
			// a static flag on that screen and clear the local flag, so the hand-off happens once.
			// Any exception in this block is swallowed, so the pause always completes.
			if (dropLaunch) {
				overridePendingTransition(R.anim.hold,R.anim.slideouttophigh);
				} else if (contactLaunch ) {
					overridePendingTransition(R.anim.slidefrombottom, R.anim.slideouttophigh);
					ContactsActivity.contactsLoadPending = true;
					contactLaunch = false;
				} else if (historyLaunch) {
						overridePendingTransition(R.anim.slidefrombottom, R.anim.slideouttophigh);
						History.reloadPending = true;
						historyLaunch = false;
				} else if (favoriteLaunch)  {
							overridePendingTransition(R.anim.slidefrombottom, R.anim.slideouttophigh);
							Favorites.callLockReleased = true;
							favoriteLaunch = false;
			}
	    } catch (Exception e) {
		}                                 
	}                                     

	protected void onResume() {
		super.onResume();	
		Intent intent = new Intent(this, BackgroundEngine.class);
    	// Binds on every resume, with BIND_AUTO_CREATE starting the service if it is not running;
    	// onPause undoes this.
    	getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    	// The entry animation pairs with the exit animation chosen for the same flag in onPause.
    	if (dropLaunch) {
    	   	    overridePendingTransition(R.anim.slidefromtophigh, R.anim.hold);
    	  } else if (contactLaunch) {
	  	   			overridePendingTransition(R.anim.slidefromtophigh, R.anim.slideoutbottom);
  		   } else if (historyLaunch) {
		   				overridePendingTransition(R.anim.slidefromtophigh, R.anim.slideoutbottom);
                   } else if (favoriteLaunch) {
	   				overridePendingTransition(R.anim.slidefromtophigh, R.anim.slideoutbottom);
  		   }
    	  
	}

	@Override    
	protected void onStop() {
		super.onStop();
        }

	public void sipdetailClick(View clicked) {
		
		View parentView = (View) clicked.getParent();
		// The clicked view's parent is the row, and its adapter position doubles as the profile
		// index.
		int position = listView.getPositionForView(parentView);
		
		Profile profile = SharedSettings.getInstance().getProfiles().get(position);
		    
		Intent profileIntent = new Intent(this, SIPAccount.class);
		// The profile reaches SIPAccount through its static field rather than an intent extra, so
		// the field must be set before startActivity.
		co.jalrizo.corelib.SIPAccount.profile = profile ;
		this.startActivity(profileIntent);
	}
}
