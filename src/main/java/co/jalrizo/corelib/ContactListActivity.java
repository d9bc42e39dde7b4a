/*
 * Shows a list of phone numbers and their types for one contact and lets the user call or transfer
 * to one of them through a long-press menu. The numbers and types come as parallel string lists in
 * the launching Intent and are handed to ContactListAdapter. While the activity is resumed it
 * binds to the BackgroundEngine service through the application context, and it unbinds in
 * onPause. Both menu actions set SharedSettings.transferPending, close the activity and pass the
 * selected row's number to MakeCall.placeCall together with the static contact fields.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactListActivity extends AppBaseActivity{
	
	public static final String DIAL_ACCOUNT_CHANGED = "co.jalrizo.corelib.action.DIAL_ACC_CHANGED";
	BackgroundEngine engine;
	private static ListView contactListView;
	/**
	 * Static, so the values are shared across instances; this class only reads contactId and
	 * contactName and writes phoneType, which holds the type label of the last row chosen from the
	 * menu.
	 */
	public static int contactId = -1;
	public static String contactName=null;
	public static String phoneType=null;
	/**
	 * Tested and cleared in onPause so unbindService runs once per binding; this class never sets
	 * it to true itself.
	 */
	boolean bound=false;
	ArrayAdapter mArrayAdapter;
	private boolean sipSelector=false;
	private final static String CONTACTS_LIST_TAG = "Contacts List";
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    SharedSettings settings = SharedSettings.getInstance();
	    switch (item.getItemId()) {
	    
	    
		case 0:
        	
        	// Marks an ordinary call rather than a transfer before the call is placed. finish()
        	// only schedules closing, so the lines after it still run.
        	settings.transferPending=false;
        	this.finish();
        	TextView numberView = (TextView)info.targetView.findViewById(R.id.phone_sip_number);
        	final String number = numberView.getText().toString();
        	TextView typeView = (TextView)info.targetView.findViewById(R.id.phone_type);
        	phoneType = typeView.getText().toString();
        	
        	// A row with an empty number text places no call, but the activity is still closed and
        	// the menu event is still consumed.
        	if(numberView.getText().length() != 0){
        		MakeCall.placeCall(contactName, phoneType, contactId, number,this, engine);
        	}
        	return true;
	    case 1:
        	// Same steps as the call entry, except that transferPending is set to true first, so
        	// the placed call is handled as a transfer.
        	settings.transferPending=true;
        	this.finish();
        	TextView transferNumberView = (TextView)info.targetView.findViewById(R.id.phone_sip_number);
        	final String transferNumber = transferNumberView.getText().toString();
        	TextView transferTypeView = (TextView)info.targetView.findViewById(R.id.phone_type);
        	phoneType = transferTypeView.getText().toString();
        	if(transferNumberView.getText().length() != 0){
        		MakeCall.placeCall(contactName, phoneType, contactId, transferNumber,this, engine);
        	}
        	return true;
	    default:
	        return super.onContextItemSelected(item);
    }
}
		
		private ServiceConnection serviceConnection = new ContactListServiceConnection(this);

	        @Override
	        public void onCreate(Bundle savedInstanceState) {
	                super.onCreate(savedInstanceState);
	                setContentView(R.layout.contactslist);
	                Intent i = getIntent();
	                sipSelector=i.getBooleanExtra("sipselector", false);
	                ArrayList<String> phoneTypeArray=i.getStringArrayListExtra("type");
	                ArrayList<String> phoneNumberArray=i.getStringArrayListExtra("number");
	                contactListView=(ListView)findViewById(R.id.contactlist);
	                contactListView.setAdapter(new ContactListAdapter(this, phoneNumberArray, phoneTypeArray));
	                contactListView.setSelector(android.R.color.transparent);
	                contactListView.setDivider(null);
	                // Registering the list makes a long press open the call/transfer menu, while a
	                // plain tap goes to ContactListItemClickListener.
	                this.registerForContextMenu(contactListView);
	                contactListView.setOnItemClickListener(new ContactListItemClickListener(this));	         
	               }
	        
	        @Override
	        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextMenuInfo) {
		        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		        contextMenu.add( 0, 0,  0, this.getResources().getString(R.string.calltype));
		        contextMenu.add( 0, 1,  0, this.getResources().getString(R.string.transfertype));
			}	  
	        
	        @Override
	        protected void onPause() {
	        	
	        	super.onPause();
	        	try{
	        		if(bound){
	        			this.getApplicationContext().unbindService(serviceConnection);
	        			bound=false;
	        			this.engine.saveProfiles();
	        		}
	        		ContactListActivity.this.overridePendingTransition(R.anim.hold, R.anim.slideoutbottom);
	        	}catch(Exception e){
	        	}
	        }
	        @Override
	        protected void onResume() {
	        	super.onResume();
	        	Intent intent = new Intent(this, BackgroundEngine.class);
	        	// BIND_AUTO_CREATE starts the service if it is not running. The binding is made
	        	// again on each resume because onPause releases it.
	        	this.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	            if(!sipSelector)
	            ContactListActivity.this.overridePendingTransition(R.anim.slidefrombottom, R.anim.hold);
	        	        }
	        
	        
	        
	        @Override
	        protected void onStart() {
	        	super.onStart();
	        }
	        
	        @Override
	        protected void onStop() {
	        	super.onStop();
		}
	      
	        
}
