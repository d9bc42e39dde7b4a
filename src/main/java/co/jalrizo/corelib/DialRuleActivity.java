/*
 * Edits one dial rule on a preference screen, using the default shared preferences as a working
 * copy of the rule. The caller must set the static currentRule and currentProfile before starting
 * the activity; onCreate loads the rule's fields into the preferences. While the screen is
 * resumed, a change listener keeps each field's summary in step with its stored value. On back,
 * the values are copied into the rule and checked. A valid rule is added to the profile's rule
 * list or written back in place, and a missing value brings up a yes/no dialog instead. Between
 * onStart and onStop the activity is bound to BackgroundEngine, and a stop-app broadcast receiver
 * is registered for its whole life.
 */
package co.jalrizo.corelib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class DialRuleActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final String RULE_TAG = "Rule tag";

	public static DialRule currentRule;
	public static Profile currentProfile;
	
	EditTextPreference namePreference;
	EditTextPreference matchPreference;
	EditTextPreference removePrefixPreference;
	EditTextPreference addPrefixPreference;
	
	BackgroundEngine backgroundEngine;
	boolean bound = false;
	boolean isNewRule = false;
			
	private BroadcastReceiver stopReceiver = new DialRuleFinishReceiver(this);
	
	private ServiceConnection serviceConnection = new DialRuleServiceConnection(this);
	
	@Override
	public void onBackPressed()
	{	
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			// Each preference key feeds one rule field: rule_name to matchPrefix, rule_match to
			// dialNumber, rule_removeprefix to sipDomain and rule_addprefix to trunkName. onCreate
			// writes them with the same pairing, so the two places must change together.
			currentRule.matchPrefix = sharedPref.getString("rule_name", "");
									
			currentRule.dialNumber = sharedPref.getString("rule_match", "");
			currentRule.sipDomain = sharedPref.getString("rule_removeprefix", "");
			currentRule.trunkName = sharedPref.getString("rule_addprefix", "");
			
			SharedSettings settings=SharedSettings.getInstance();
			// A rule needs matchPrefix and dialNumber, plus at least one of trunkName or
			// sipDomain. For example, matchPrefix "9", dialNumber "0", sipDomain "" and trunkName
			// "t" passes, while empty sipDomain and trunkName together show the dialog and keep
			// the screen open.
			if (currentRule.matchPrefix.equals("")==true 
					|| currentRule.dialNumber.equals("")==true 					
					|| (currentRule.trunkName.equals("")==true && currentRule.sipDomain.equals("")==true))
			{	
				this.showDialog(DIALOG_YES_NO_MESSAGE);
				return;
			}
			
			if(this.isNewRule)
			{				
				currentProfile.Rules.add(currentRule);
				setResult(2);
			}
			else 
			{					
				// An edited rule is the same object that is already in the list, so setting it at
				// its own index leaves it in its position.
				int pos = currentProfile.Rules.indexOf(currentRule);
				currentProfile.Rules.set(pos, currentRule);				
			}
			
			super.onBackPressed();
		}
		catch(Exception ex)
		{			
			// Any exception, such as one from a null currentRule or currentProfile, still closes
			// the screen; the steps after the failing one are skipped.
			super.onBackPressed();
		}
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    isNewRule = getIntent().getBooleanExtra("newrule", false);
	    
	    
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    // The cleared and refilled values are committed only when a current rule exists.
	    editor.clear();	    

	    //put in current rule	    
		if(currentRule != null)
		{
			editor.putString("rule_name", currentRule.matchPrefix);							
			editor.putString("rule_match", currentRule.dialNumber);
			editor.putString("rule_removeprefix", currentRule.sipDomain);
			editor.putString("rule_addprefix", currentRule.trunkName);
			
			editor.commit();
		}
	    
	    // The summaries are read after the commit, so each field opens showing the rule's current
	    // value.
	    addPreferencesFromResource(R.xml.dialplanrule);
	    namePreference = (EditTextPreference) findPreference("rule_name");
	    namePreference.setSummary(sharedPref.getString("rule_name", ""));
	    
	    matchPreference = (EditTextPreference) findPreference("rule_match");
	    matchPreference.setSummary(sharedPref.getString("rule_match", ""));
	    
	    removePrefixPreference = (EditTextPreference) findPreference("rule_removeprefix");
	    removePrefixPreference.setSummary(sharedPref.getString("rule_removeprefix", ""));
	    
	    addPrefixPreference = (EditTextPreference) findPreference("rule_addprefix");
	    addPrefixPreference.setSummary(sharedPref.getString("rule_addprefix", ""));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("co.jalrizo.corelib.ACTION_STOP_APP");
		// The receiver is unregistered in onDestroy, so it stays active for the activity's whole
		// life.
		registerReceiver(stopReceiver, intentFilter);
	    
	}
	
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder;
	    AlertDialog alert;
	    
	    switch(id) {
	    // Only this id builds a dialog; any other id returns null.
	    case DIALOG_YES_NO_MESSAGE:
	        builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.dismissdialrulemessage)
	               .setTitle(R.string.dismissprofiletitle)
	               .setCancelable(false)
	               .setPositiveButton("Yes", new DialRuleFinishClickListener(this))
	               .setNegativeButton("No", new DialRuleCancelClickListener(this));
	        alert = builder.create();
	        dialog = alert;
	        break;
	    
	    default:
	        dialog = null;
	    }
	    
	    return dialog;
	}
	
	protected void onDestroy() {
		setResult(2);
		unregisterReceiver(stopReceiver);
		stopReceiver=null;
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
	    super.onPause();
	    
	    // Stop listening for preference changes
	    PreferenceManager.getDefaultSharedPreferences(this)
	            .unregisterOnSharedPreferenceChangeListener(this);
	    
	}
	
	@SuppressWarnings("deprecation")
	public void onResume() {
	    super.onResume();
	    // Listen for preference changes to keep the summaries up to date
	    PreferenceManager.getDefaultSharedPreferences(this)
	            .registerOnSharedPreferenceChangeListener(this);   
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	        
		// Only the four rule keys update a summary, and any other key is ignored. The listener is
		// active only between onResume and onPause.
		if(key.equals("rule_name"))
			namePreference.setSummary(sharedPreferences.getString("rule_name", ""));
		else if(key.equals("rule_match"))
			matchPreference.setSummary(sharedPreferences.getString("rule_match", ""));
		else if(key.equals("rule_removeprefix"))
			removePrefixPreference.setSummary(sharedPreferences.getString("rule_removeprefix", ""));
		else if(key.equals("rule_addprefix"))
			addPrefixPreference.setSummary(sharedPreferences.getString("rule_addprefix", ""));
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Bind to BackgroundEngine
	    Intent intent = new Intent(this, BackgroundEngine.class);
	    getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		try
		{
		    // Unbind from the service
			if(bound)
			{
				getApplicationContext().unbindService(serviceConnection);
				bound=false;
			}
		}
		catch(Exception ex)
		{
		}
	    
		setResult(2);
	    super.onStop();
	}
	
	public void saveRules() 
	{
		// This throws a NullPointerException while backgroundEngine has not been assigned.
		backgroundEngine.SaveRules();
	}
	
}
