/*
 * Lists the rules of the static profile, with a title as the first row and each rule's match
 * prefix in the rows after it. Long-pressing a rule row offers a delete. The options menu opens
 * DialRuleActivity for a new rule, handing it a fresh DialRule and this profile through that
 * activity's static fields. The activity binds to BackgroundEngine on each resume; on pause it
 * unbinds and saves profiles when the bound flag is set. profile must be set before refreshRules
 * runs.
 */
package co.jalrizo.corelib;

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

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;

public class DialRulesList extends AppBaseActivity {
	
	private static final String RULESLIST_TAG="Rules List";
	
	ArrayAdapter adapter;
	public static DialRule selectedRule = null;
	
	public static Profile profile=null;
	
	static ListView listView;
	
	BackgroundEngine engine;
	boolean bound = false;
	
	private boolean useHoldTransition=false;
	private boolean useSlideOutA=false;
	private boolean useSlideOutB=false;
	private boolean useSlideOutC=false;
	
	private ServiceConnection serviceConnection = new DialRulesListServiceConnection(this);
	
	/**
	 * Each call builds a new adapter from profile.Rules, so the list shows the rules after any add
	 * or delete. Row p maps to profile.Rules index p-1, because row 0 is the title.
	 */
	public final void refreshRules() 
	{
		ListView listView = (ListView) findViewById(R.id.dialruleslist);
		ArrayList<String> numbers = new ArrayList<String>();		
		
		//add the title
		numbers.add(getString(R.string.help_rules_title));
				
		SharedSettings setting=SharedSettings.getInstance();
		
		for (DialRule rule : profile.Rules) 
		{
			numbers.add(rule.matchPrefix);
		}
	
		boolean empty=numbers.isEmpty();
					
		adapter = new DialRuleAdapter(this, numbers);
		// This also stores the list in the static field, replacing the reference set in onCreate.
		DialRulesList.listView = listView;
		listView.setAdapter(adapter);
		 
		// Register the ListView  for Context menu
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new DialRulesItemClickListener(this));
		adapter.notifyDataSetChanged();
						
	}
	
	public boolean onContextItemSelected(MenuItem item) {
			
		boolean retVal=true;
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    switch (item.getItemId()) {
		    case 0:
		    	{
		    	// Delete the selected rule; list position 0 is the title row
		    	SharedSettings setting=SharedSettings.getInstance();
		    	
		    	// Subtracting one skips the title row: a long-press on row 3 deletes profile.Rules
		    	// index 2. The delete item is only added for rows above 0, so the index is never
		    	// negative.
		    	DialRule r = profile.Rules.get(info.position-1);
		    	
		    	profile.Rules.remove(info.position-1);			  
		    	// The list is redrawn so that the removed rule's row disappears. The change is
		    	// stored by onPause's saveProfiles call, which happens only while the service is
		    	// bound.
		    	refreshRules();
		    	
		    	}
		    	break;
		    
		    default:
		    	retVal=super.onContextItemSelected(item);
		    	break;
	    }
	    		
	    return(retVal);
	 }
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruleslist);
		
		View backButton = this.findViewById(R.id.rules_back);
		
		listView=(ListView)findViewById(R.id.dialruleslist);
		
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.liteblue));               
		listView.setDividerHeight(1);		
	}    

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    // Add a menu item to delete the rule
	    if (((AdapterView.AdapterContextMenuInfo) menuInfo).position > 0)
	    	menu.add(0, 0, 0, getResources().getString(R.string.delete));
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu resource
	    getSupportMenuInflater().inflate(R.menu.rules_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		boolean retVal=true;		
	    if (item.getItemId() == R.id.rule_menu)
	    {		    											
			Intent dialRuleActivityIntent=new Intent(this, DialRuleActivity.class);
			
			dialRuleActivityIntent.putExtra("newrule", true);
			// The editor reads its rule and profile from these static fields, so they are set
			// before the activity starts. The newrule extra makes the editor append the rule to
			// the profile on back.
			DialRuleActivity.currentRule = new DialRule();		
			DialRuleActivity.currentProfile = profile;
			
			startActivity(dialRuleActivityIntent);				
	    }
	    else
	    {
	    	retVal=super.onOptionsItemSelected(item);
	    }
	    	
	    
	    return(retVal);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Unbind from the service
		try
		{
			// Profiles are saved only after unbinding a bound connection. Any exception, including
			// one from saveProfiles, is swallowed so that the pause continues.
			if(bound)
			{				
				getApplicationContext().unbindService(serviceConnection);
				bound=false;
				engine.saveProfiles();
			}
		}
		catch(Exception ex)
		{
		}
	    
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Bind to BackgroundEngine
	    Intent intent = new Intent(this, BackgroundEngine.class);
	    // Binding on every resume pairs with the unbind in onPause.
	    getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

	    // The hold animation takes precedence over the slide-out ones. Any slide-out flag picks
	    // the slide-out-bottom exit, and with no flag set the default transition is kept.
	    if(useHoldTransition==true)
	    {
	    	overridePendingTransition(R.anim.slidefromtophigh, R.anim.hold);
	    }
	    else
	    if(useSlideOutA==true || useSlideOutB==true || useSlideOutC==true)
	    {
	    	overridePendingTransition(R.anim.slidefromtophigh, R.anim.slideoutbottom);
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
}
