/*
 * Lists the shared SIP profiles with a registration-icon adapter. A context menu sets the account
 * used for outgoing calls or deletes one. Row positions double as indexes into the shared profile
 * list, so every change to that list is followed by reloadList. Binding to BackgroundEngine, the
 * pause and resume animations and the launch-source flags work as on the SIP accounts screen. The
 * options menu only closes the screen.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;

public class TopLevelAccounts extends AppBaseActivity {

	private static final String ACCOUNTS_TAG = "Top Level Accounts";

	ArrayAdapter adapter;
	boolean isBound = false;
	static ListView listView;
	
	BackgroundEngine engine;
	boolean dropLaunch = false;
	boolean contactLaunch = false;
	boolean historyLaunch = false;
	boolean favoriteLaunch = false;
	
	private ServiceConnection connection = new TopLevelAccountsConnection(this);

	// Reload the top level accounts list view on the UI thread
	
	public final void postRefresh(){
		// post an runnable to the UI thread
		this.runOnUiThread(new AccountsRefreshRunnable(this));
	}
	
	/**
	 * Rows follow profile order, so row i is getProfiles().get(i). The transparent selector and
	 * missing divider leave row styling to the adapter.
	 */
	public final void reloadList() {
    	ListView lv = (ListView) findViewById(R.id.accountslist);
    	
    	// retrieve the current list of names for SIP accounts
    	ArrayList<String> names = new ArrayList<String>();
    	for (Profile profile : SharedSettings.getInstance().getProfiles()) {
    		names.add(profile.AccountName);
    	}
    	adapter = new RegIconAdapter(this, names);
		listView = lv;
		lv.setAdapter(adapter);
		lv.setSelector(android.R.color.transparent);
		lv.setDivider(null);
		
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new TopLevelAccountsItemClickListener(this));    
		adapter.notifyDataSetChanged();
    }

	@Override
    public boolean onContextItemSelected(final MenuItem item){
    	final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	
		boolean handled = false;
		Profile profile;
		SharedSettings mSettings;
		
		switch(item.getItemId()){
			case 0:   
				{						
					mSettings = SharedSettings.getInstance();
				
					profile = mSettings.getProfiles().get(info.position);
					profile.active = true;
				
					int activeprofile = profile.ProfileId;
				
					// Clears every other profile's flag, leaving the chosen id as the one
					// getActiveProfile returns.
					for (Profile p : mSettings.getProfiles()) {
						if (p.ProfileId != activeprofile) {
							p.active = false;
						}
					}
					
					profile = mSettings.getProfiles().get(info.position);
	
					profile.active= true;									    
				    (info.targetView).findViewById(R.id.sip_select_name);				
					// Unlike the SIP accounts screen, no broadcast is sent. The dialler, when the
					// engine has one, is refreshed directly with the new profile id.
					engine.getCallControl().setOutgoingProfile(profile.ProfileId);
					if (engine.getDialler() != null) engine.getDialler().refreshAccountState(profile.ProfileId);
					listView.invalidateViews();				
					handled = true;
											
					break;
				}
		    case 1:
				{						

					 mSettings = SharedSettings.getInstance();
				
					 // The profile is read before removal so its id can still reach the
					 // registration calls.
					 profile = mSettings.getProfiles().get(info.position);
				     // Unregisters the profile instead of calling RemoveProfile. The profile's
				     // display-state entry is not removed on this screen.
				     engine.getRegistrationControl().unregister(profile.ProfileId);
				     mSettings.getProfiles().remove(info.position);
				     engine.getRegistrationControl().removeProfileState(profile.ProfileId);
								     
				     engine.saveProfiles();
				
					// Promotes the new first profile when the active one was the one deleted.
					if( mSettings.getProfiles().size()  != 0) {
						// the first account becomes active when none is
						mSettings.getActiveProfile();
					}
				 
					findViewById(R.id.accountslist);
					reloadList();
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
		
		setContentView(R.layout.toplevelaccountslist);
		getSupportActionBar().setTitle(R.string.top_level_accounts_title);
	
		listView = (ListView) findViewById(R.id.accountslist);
		// Transparent cache colour hint on the list view.
		listView.setCacheColorHint(android.R.color.transparent);
		
		//intent that launched this activity, contains the call drop and launch source indicators
		Intent intent = this.getIntent();
		dropLaunch = intent.getBooleanExtra("drop", false);
		contactLaunch = intent.getBooleanExtra("contactlaunch",false);
		historyLaunch = intent.getBooleanExtra("historyLaunch",false);
		favoriteLaunch = intent.getBooleanExtra("favoriteLaunch",false);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, getResources().getString(R.string.use_for_dialling));
		menu.add(0,1,0, getResources().getString(R.string.delete));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.top_accounts_menu, menu);
		return true;
		
	}
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
		boolean handled = false;
			
    	// The dismiss item just finishes the activity; every other item goes to the superclass.
    	if (item.getItemId() == R.id.dismiss_menu) 
    	{		    		
    				finish();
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
		try
		{
			// The unbind and save run only while bound, and clearing the flag makes a repeated
			// pause skip them.
			if (isBound) {
				getApplicationContext().unbindService(connection);
				isBound = false;
				engine.saveProfiles();
			}
			// Only the first set flag applies, and the flag is cleared after its hand-off so it
			// runs once. Exceptions in this block are swallowed.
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

	protected void onResume() 
	{
		super.onResume();	
		Intent intent = new Intent(this, BackgroundEngine.class);
    	// Rebinds on every resume; onPause unbinds.
    	getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    	if (dropLaunch) {
    	   	    overridePendingTransition(R.anim.slidefromtophigh, R.anim.hold);
    	  } else if (contactLaunch || historyLaunch || favoriteLaunch) {
  	   			overridePendingTransition(R.anim.slidefromtophigh, R.anim.slideoutbottom);
  		   }
    	  
	}

	@Override    
	protected void onStop() {
		super.onStop();
        }
}
