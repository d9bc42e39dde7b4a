/*
 * Shows the saved SIP profiles as a list and lets the user long-press a row to make that profile
 * the dialling profile or to delete it, tap a row to open its details, or start adding an account.
 * The screen binds to BackgroundEngine in onResume and unbinds in onPause, and its engine field is
 * used by the context-menu actions and by onPause to save profiles. Rows come from
 * SipDetailAdapter, which reads the same SharedSettings profile list, so a list position is also
 * an index into that list. Launch flags read in onCreate choose the screen transitions and which
 * other screen is marked for reload when this one pauses.
 */
package mm.mebtalk.meb2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.jalrizo.corelib.AppBaseActivity;
import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.ContactsActivity;
import co.jalrizo.corelib.Favorites;
import co.jalrizo.corelib.History;
import co.jalrizo.corelib.Profile;
import co.jalrizo.corelib.SessionTalkApp;
import co.jalrizo.corelib.SharedSettings;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;

/*
 * Activity displaying the list of SIP accounts.
 */
public class SipAccountsList extends AppBaseActivity {
	/**
	 * Broadcast action sent when the dialling profile changes, with the chosen ProfileId in the
	 * "profile" extra.
	 */
	public static final String DIAL_ACCOUNT_CHANGED = "co.jalrizo.corelib.action.DIAL_ACC_CHANGED";

	BackgroundEngine engine;
	/**
	 * Built once in the constructor, so bindService and unbindService get the same connection
	 * object.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Guards the unbind in onPause, which is the only place in this class that resets it.
	 */
	boolean bound = false;

	/**
	 * Reassigned in onCreate and loadAccounts, then read by onContextItemSelected and
	 * sipdetailClick to redraw rows or map a clicked view to a position.
	 */
	static ListView accountList;   
	ArrayAdapter adapter;
	/**
	 * Set from intent extras in onCreate; they control the transition animations and which other
	 * screen is flagged for reload.
	 */
	private boolean dropLaunch = false;
	private boolean contactLaunch = false;
	private boolean historyLaunch= false;
	private boolean favoriteLaunch=false;

	private static final String ACCOUNTS_TAG = "SipAccountsList";
	/*
	 * Constructor for the activity
	 */
	public SipAccountsList() {
		serviceConnection = new SipAccountsListServiceConnection( this );
	}
	/*
	 *  Add the list of SIP accounts loaded from the Shared Settings into the
	 *  list display
	 */
	public final void loadAccounts() {
		final ListView list = (ListView) findViewById(R.id.sipaccountslist);
	
		// Names are added in getProfiles() order, so adapter position i matches profile i.
		ArrayList<String> displayedAccountNames = new ArrayList<String>();
		ArrayList<Profile> accountsArray = SharedSettings.getInstance().getProfiles();
		
		for (Profile acc : accountsArray ) {
			displayedAccountNames.add(acc.AccountName);
		}

		adapter = new SipDetailAdapter(this, displayedAccountNames);
		accountList = list;
		list.setAdapter(adapter);

		// Makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(list);
    
		list.setOnItemClickListener(new SipAccountsItemClickListener(this));
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    // Ids 0 and 1 are the ones given to the items added in onCreateContextMenu.
	    switch (item.getItemId()) {
	    case 0:
	    	// Marks the chosen profile active and every profile with another ProfileId inactive;
	    	// for example, with profiles of ids 3 and 7, choosing position 1 leaves only id 7
	    	// active.
	    	SharedSettings settings = SharedSettings.getInstance();
	    	ArrayList<Profile> accounts = settings.getProfiles();
	    	Profile srcItem = accounts.get(info.position);
	    	srcItem.active = true;
	    	int pid = srcItem.ProfileId;
	    	
	    	for (Profile acc : settings.getProfiles()){
	    		if (acc.ProfileId != pid){
	    			acc.active = false;   		
	    		}
    		}
	    	
	    	srcItem = settings.getProfiles().get(info.position);
	    	srcItem.active = true;

	    	info.targetView.findViewById(R.id.sip_select_name);
	    	
	    	Intent i = new Intent(DIAL_ACCOUNT_CHANGED);
	    	i.putExtra("profile", srcItem.ProfileId);
	    	// Call control and any broadcast receivers both learn the new outgoing profile.
	    	engine.getCallControl().setOutgoingProfile(srcItem.ProfileId);
	    	SessionTalkApp.getAppContext().getApplicationContext().sendBroadcast(i);

	    	// Redraws the rows so each tick or box icon matches the new active flags.
	    	accountList.invalidateViews();
	    	return true;

	    case 1: 
	    	SharedSettings conf = SharedSettings.getInstance();
	    	ArrayList<Profile> profs = conf.getProfiles();
	    	// The profile is read before it is removed, so its ProfileId stays available for the
	    	// cleanup calls that follow.
	    	Profile srcItem1 = profs.get(info.position);

	    	engine.getRegistrationControl().RemoveProfile(srcItem1.ProfileId);
	    	conf.getDisplayState().remove(Integer.valueOf(srcItem1.ProfileId));  	    	
	    	// Removes by list position, the same index the context menu reported.
	    	conf.getProfiles().remove(info.position);
	    	engine.getRegistrationControl().removeProfileState(srcItem1.ProfileId);
	    	engine.saveProfiles();

	    	if (conf.getProfiles().size() != 0){
	    		conf.getActiveProfile(); // the first account becomes active when none is
    		}

	    	this.findViewById(R.id.sipaccountslist);
	    	// Rebuilds the adapter from the shortened profile list.
	    	loadAccounts();

	    	engine.showRegistrationNotification();    

	    	return true;
	    	
	    default:
	    	return super.onContextItemSelected(item);
	    }
	}
	
	@Override
	/*
	 * Create the layout for the activity.
	 */
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.siplist );
		findViewById(R.id.sipaccounts_back);

		// When the adapter has no rows, the list shows the android.R.id.empty text instead.
		accountList = (ListView) findViewById(R.id.sipaccountslist); 
		TextView tv = (TextView) findViewById(android.R.id.empty);
		accountList.setEmptyView(tv);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.liteblue));

		accountList.setDividerHeight(1);

    	// A missing extra reads as false, so a plain launch uses none of the special transitions.
    	Intent intent = this.getIntent();
    	dropLaunch = intent.getBooleanExtra("drop", false);
    	contactLaunch = intent.getBooleanExtra("contactlaunch", false);
    	historyLaunch=intent.getBooleanExtra("historyLaunch", false);
    	favoriteLaunch =intent.getBooleanExtra("favoriteLaunch", false);
    	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
  	
		menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.use_for_dialling));
		menu.add(Menu.NONE, 1, 0, getResources().getString(R.string.delete));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.siplist_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
		// Only one account is allowed. If any profile exists, a centred toast is shown; otherwise
		// LoginActivity is started.
		if(item.getItemId()== R.id.add_account_menu){
	    	ArrayList<Profile> profiles = SharedSettings.getInstance().getProfiles();
	    	int size = profiles.size();
	    	
	    	if (size >0){
				   Toast toast = Toast.makeText(this, 
				         getResources().getString(R.string.one_account_only), 
				         Toast.LENGTH_SHORT);
		
		            toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.show();
	    	}else{
	    		Intent i = new Intent();
	    		// The class is named by a string built from the package name, so it is looked up
	    		// when the activity starts.
	    		i.setComponent(new ComponentName(getPackageName(), getPackageName()+".LoginActivity"));
	    		startActivity(i);
	    	}
	    	
	    	return true;
		}	
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any exception thrown in this block is caught and ignored.
		try{
			if (bound) {
				getApplicationContext().unbindService(serviceConnection);
				//Disconnect the service
				bound = false;
				// Profiles are saved only when the service was bound at pause time.
				engine.saveProfiles();
			}
			
	    	// Only the first flag that is set applies. The contact, history and favorite flags are
	    	// cleared after use, but dropLaunch is not, so a drop launch keeps its hold animation
	    	// on every pause.
	    	if (dropLaunch){
	    		overridePendingTransition(R.anim.hold, R.anim.slideouttophigh);
	    	}else if (contactLaunch){
	    		overridePendingTransition(R.anim.slidefrombottom, R.anim.slideouttophigh);
	    		ContactsActivity.contactsLoadPending=true;
	    		contactLaunch = false;
	    	}else if (historyLaunch){
	    		overridePendingTransition(R.anim.slidefrombottom, R.anim.slideouttophigh);
	    		History.reloadPending=true;
	    		historyLaunch = false;
	    	}else if (favoriteLaunch){
	    		overridePendingTransition(R.anim.slidefrombottom, R.anim.slideouttophigh);
	    		Favorites.callLockReleased = true;
	    		favoriteLaunch = false;
	    	}
		}catch(Exception e){
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		//Bind to the background engine service
		Intent intent = new Intent(this,BackgroundEngine.class);
		// Binds through the application context, the same context onPause unbinds with;
		// BIND_AUTO_CREATE creates the service if it is not already running.
		getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
    	if (dropLaunch){
    		overridePendingTransition(R.anim.slidefromtophigh,R.anim.hold);
    	}else if (contactLaunch||historyLaunch||favoriteLaunch){
    		overridePendingTransition(R.anim.slidefromtophigh,R.anim.slideoutbottom);
    	}
		
	}
	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	 @Override
	 protected void onStop() {
	    super.onStop();
	 }
	 
	/**
	 * The clicked view sits inside a row, so its parent gives the row position. That position
	 * indexes the profile list, and the profile is handed over through SIPAccount.selectedProfile
	 * before SIPAccount starts.
	 */
	public void sipdetailClick(View view) {
		//Get the position that was clicked
		int position=accountList.getPositionForView((View) view.getParent());
    	ArrayList<Profile> profiles = SharedSettings.getInstance().getProfiles();
    	Profile profile = profiles.get(position);
		
		Intent i = new Intent(this,SIPAccount.class);
		SIPAccount.selectedProfile = profile;
		SipAccountsList.this.startActivity(i);
	}
}
