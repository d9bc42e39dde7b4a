/*
 * Dialpad screen for a SIP calling app, hosted as a SherlockFragment. It appends key presses to a
 * number field, places calls and voicemail or balance calls through MakeCall, and shows the active
 * account's registration state. Registration updates can arrive off the UI thread through
 * postRegState, postRegStateWithCode or refreshAccountState. Each one is wrapped in
 * PostRegStateRunnable and run on the UI thread, where updateRegState changes the views. onStart
 * binds BackgroundEngine, creates a ToneGenerator and registers an end-call receiver, and onStop
 * releases those same three resources.
 */
package co.jalrizo.corelib;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

// Application's main dialler page
public class Dialler extends SherlockFragment implements View.OnClickListener,
	View.OnLongClickListener {
	
	/**
	 * Created with the fragment and used only to post the 3000 ms tasks that clear callPending
	 * after a call is started.
	 */
	final Handler handler = new Handler();
    /**
     * Sentinel code: when updateRegState gets this value in REGISTER_ERROR, it leaves the error
     * reason text as it was instead of looking up response text.
     */
    static int noErrorCode = 8999;
    Dialog alert;
    /**
     * Exists only between onStart, which creates it, and onStop, which releases it and sets it
     * back to null.
     */
    ToneGenerator toneGenerator = null;
    /**
     * Nothing in this class assigns engine. Backspace, long-click, call, voicemail, exit and menu
     * preparation all read it and assume it has already been set.
     */
    BackgroundEngine engine;
    ListView modeList;
    /**
     * Static, so it is shared by every Dialler instance. It is set true just before a call is
     * placed and stops a second call from starting until the delayed task posted on handler clears
     * it.
     */
    public static boolean callPending = false;
	/**
	 * Bound in onActivityCreated; the click and long-click handlers depend on that having run
	 * first.
	 */
	EditText numberField = null;
	/**
	 * Only cleared in this class; onStop unbinds the service only while this is true.
	 */
	boolean isBound = false;
	static AssetManager assetManager;

	private static final String DIALLER_TAG = "Dialler";
	
	/**
	 * Filled in by isNetworkConnected from Wi-Fi DHCP info, and only when a connected Wi-Fi
	 * network is found.
	 */
	private String localAddr;
    private String serverAddr;
    private String dnsipAddress1,dnsipAddress2;
    /**
     * Built lazily by the first REGISTERING, REREGISTER or UNREGISTERING update and reused after
     * that; stopIndicator cancels it.
     */
    private RotateAnimation indicatorAnimation;
    
    /**
     * Carries one registration update onto the UI thread so that updateRegState only ever touches
     * views from that thread.
     */
    private class PostRegStateRunnable implements Runnable
    {
    	Dialler parent;
    	AccountState state;
    	int profileId;
    	int code;
    	
    	PostRegStateRunnable(Dialler parent,AccountState state, int profileId, int code)
    	{
    		this.parent = parent;
    		this.state = state;
    		this.profileId = profileId;
    		this.code = code;
    	}
    	public void run()
    	{
    		parent.updateRegState(state, profileId, code);
    	}
    }
    
    
	/**
	 * The same instance must be passed to both bindService and unbindService, which is why it is
	 * kept in a field.
	 */
	private ServiceConnection serviceConnection = new DiallerServiceConnection(this);
	
	/**
	 * Cancels the spinner only if it has started, then clears and hides the indicator view.
	 * getView() is null when there is no view, so callers run this inside updateRegState's catch.
	 */
	private void stopIndicator()
    {
    	if (indicatorAnimation != null && indicatorAnimation.hasStarted())
    		indicatorAnimation.cancel();
    	 View indicator = getView().findViewById(R.id.main_indicator);
    	 indicator.clearAnimation();
    	 indicator.setVisibility(View.GONE);
    	
    }
	private String intToIp(int i) {           
		 
		   return ( i & 0xFF)+ "." +
		   ((i >> 8 ) & 0xFF) + "." +
		   ((i >> 16 ) & 0xFF) + "." +
		   ( i >> 24 & 0xFF) ;
}
    
	/**
	 * Scans every network the ConnectivityManager reports and returns true if a Wi-Fi or mobile
	 * network is connected.
	 */
	private boolean isNetworkConnected() 
	{
		
		  boolean isWifiConn = false;
		  boolean isMobileConn = false;
		  ConnectivityManager cm = (ConnectivityManager)getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
		  for (NetworkInfo ni : networkInfo) {
		       if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		    	 {
		   	       if (ni.isConnected()) 
		   	       {
		   			   // isWifiConn is set last inside the try, so if reading the DHCP info
		   			   // throws, a connected Wi-Fi network still counts as not connected.
		   			   try {
		   				    WifiManager myWifiManager = (WifiManager) getSherlockActivity().getSystemService(getSherlockActivity().WIFI_SERVICE);
		   				    DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
		   				    dnsipAddress1 = intToIp(myDhcpInfo.dns1);
		   				    dnsipAddress2 = intToIp(myDhcpInfo.dns2);
		   				    localAddr = intToIp(myDhcpInfo.ipAddress);
		   			        serverAddr = intToIp(myDhcpInfo.serverAddress);
		   			        isWifiConn = true;
		   			      
		   			      } catch (Exception e){
		   			      } 
		   	       }
		    	 }
		       if (ni.getTypeName().equalsIgnoreCase("MOBILE")) 
		    	 {
		    	       if (ni.isConnected()) 
		    	       {
		    	    	   isMobileConn = true;
		    	       }
		    	  }
		  }
		  return isWifiConn || isMobileConn;
	}	
	
	/**
	 * Replays the stored display state for the active profile, and only when profileId matches it.
	 * Code -1 is passed, so a REGISTER_ERROR replay looks up response text for -1. Any exception,
	 * such as a missing profile or map entry or no activity, is swallowed.
	 */
	public final void refreshAccountState(int profileId)
	{
		try
		{
			SharedSettings settings = SharedSettings.getInstance();
			Profile current = settings.getActiveProfile();
			if (current.ProfileId == profileId)
			{
				AccountInfo info = settings.getDisplayState().get(current.ProfileId);
				AccountState state = info.state;
				getSherlockActivity().runOnUiThread(new PostRegStateRunnable(this,state,profileId,-1));
			}
		}
		catch (Exception e)
		{
		}
	}

	
	/**
	 * The activity check skips the post while the fragment is detached. Code -1 is passed as in
	 * refreshAccountState.
	 */
	public final void postRegState(AccountState state,int profileId)
	{
		try
		{
		  if (getSherlockActivity() != null)
			  getSherlockActivity().runOnUiThread(new PostRegStateRunnable(this,state,profileId,-1));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same as postRegState but forwards the caller's response code, which REGISTER_ERROR turns
	 * into the error reason text.
	 */
	public final void postRegStateWithCode(AccountState state,int profileId,int code)
	{
		try
		{
		  if (getSherlockActivity() != null)
			  getSherlockActivity().runOnUiThread(new PostRegStateRunnable(this,state,profileId,code));
		}
		catch (Exception e)
		{
		}
	}

	   /**
	    * Must run on the UI thread. Updates for any profile other than the active one are ignored.
	    * Every exception, including a null view, is swallowed, so a failed update leaves the
	    * screen as it was.
	    */
	   public final void updateRegState(AccountState state,int profileId,int code)
	    {
	    	
	    	try
	    	{
	    	   SharedSettings settings = SharedSettings.getInstance();
	    	   Profile current = settings.getActiveProfile();
	    	   if (current.ProfileId != profileId)
	    		   return;
	    	  
	    	  ImageButton buttonImage = (ImageButton) getView().findViewById(R.id.registration_icon);
			  buttonImage.setVisibility(View.VISIBLE);
		      TextView accountName = (TextView) getView().findViewById(R.id.sipaccount);
		      TextView regState = (TextView) getView().findViewById(R.id.regstate);
		      TextView  errReason = (TextView) getView().findViewById(R.id.siperror);
		      
		      
	    	  // Only the REGISTERED branch clears the error reason; every other state leaves the
	    	  // last error text on screen.
	    	  if (state == AccountState.NETWORK_UNAVAILABLE)
	    	  {
	    		  buttonImage.setImageResource(R.drawable.no_network);
	    		  regState.setText(R.string.no_network);
	    		  stopIndicator();
	    	  }
	    	  else if (state == AccountState.REGISTERED)
	    	  {
	    		  buttonImage.setImageResource(R.drawable.registered);
	    		  regState.setText(R.string.registered);
	    		  errReason.setText("");
	    		  stopIndicator();
	    	  }
	    	  else if (state == AccountState.NOT_REGISTERED)
	    	  {
	    		  buttonImage.setImageResource(R.drawable.not_registered);
	    		  regState.setText(R.string.not_registered);

	    		  stopIndicator();
	    	  }
	    	  else if (state == AccountState.REGISTERING)
	              {
                     buttonImage.setImageResource(R.drawable.registering);
    		  	     regState.setText(R.string.registering);
    		  	     // The animation is a 900 ms linear full turn about its centre that repeats
    		  	     // without end. It is created once and shared with the REREGISTER and
    		  	     // UNREGISTERING branches.
    		  	     if (indicatorAnimation == null)
	       		    	{
				    	 indicatorAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				    	 indicatorAnimation.setDuration(900);
				    	 indicatorAnimation.setInterpolator(new LinearInterpolator());
				    	 indicatorAnimation.setRepeatMode(indicatorAnimation.RESTART);
				    	 indicatorAnimation.setRepeatCount(indicatorAnimation.INFINITE);
	       		    	}
	       		    	View indicator = getView().findViewById(R.id.main_indicator);
	       		    	indicator.setVisibility(View.VISIBLE);
		    			indicator.startAnimation(indicatorAnimation);
	    	  }
	    	  else if (state == AccountState.REGISTER_ERROR)
	    	  {
	    	
	    		  buttonImage.setImageResource(R.drawable.register_error);
	    		  regState.setText(R.string.register_error);
	    		  // Example: postRegStateWithCode(REGISTER_ERROR, id, 8999) shows only the error
	    		  // icon and text, while code 403 shows CallControl.getResponseText(403) as the
	    		  // reason.
	    		  if (code != Dialler.noErrorCode) 
	    	      {	       	
	    	    	  String responseText = CallControl.getResponseText(code);       
	    		      errReason.setText(responseText); 
	    		  } 
	    		  stopIndicator();
	    	  }
	    	  else if (state == AccountState.REREGISTER)
	    	  {
	    		  // REREGISTER shows the same icon, text and spinner as REGISTERING.
	    		  buttonImage.setImageResource(R.drawable.registering);
  		  	      regState.setText(R.string.registering);
	    		  if (indicatorAnimation == null)
	       		    	{
				    	 indicatorAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				    	 indicatorAnimation.setDuration(900);
				    	 indicatorAnimation.setInterpolator(new LinearInterpolator());
				    	 indicatorAnimation.setRepeatMode(indicatorAnimation.RESTART);
				    	 indicatorAnimation.setRepeatCount(indicatorAnimation.INFINITE);
	       		    	}
	       		    	View indicator = getView().findViewById(R.id.main_indicator);
	       		    	indicator.setVisibility(View.VISIBLE);
		    			indicator.startAnimation(indicatorAnimation);
	    	  }
	    	  else if (state == AccountState.UNREGISTERING)
	    	  {
	    		  // UNREGISTERING also shows the REGISTERING icon and text, not a text of its own.
	    		  buttonImage.setImageResource(R.drawable.registering);
  		  	      regState.setText(R.string.registering);
  		  	     if (indicatorAnimation == null)
	       		    	{
				    	 indicatorAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				    	 indicatorAnimation.setDuration(900);
				    	 indicatorAnimation.setInterpolator(new LinearInterpolator());
				    	 indicatorAnimation.setRepeatMode(indicatorAnimation.RESTART);
				    	 indicatorAnimation.setRepeatCount(indicatorAnimation.INFINITE);
	       		    	}
	       		    	View indicator = getView().findViewById(R.id.main_indicator);
	       		    	indicator.setVisibility(View.VISIBLE);
		    			indicator.startAnimation(indicatorAnimation);
	    	  }
	          // Runs after every branch, so the account name is refreshed even for a state that
	          // none of the branches handle.
	          accountName.setText(current.AccountName);
	    	}
	    	catch (Exception e)
	    	{
	    	}
	    	
	    }
		/**
		 * The fragment's view exists by this point, so the indicator is hidden and the keypad is
		 * wired up here rather than in onCreateView.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			
			super.onActivityCreated(savedInstanceState);
			ImageView imgIndicator = (ImageView) getView().findViewById(R.id.main_indicator);
			imgIndicator.setVisibility(View.GONE);
			numberField = (EditText)getView().findViewById(R.id.dialledNumber);
			View key1 = getView().findViewById(R.id.dialler1);
			View key2 = getView().findViewById(R.id.dialler2);
			View key3 = getView().findViewById(R.id.dialler3);
			View key4 = getView().findViewById(R.id.dialler4);
			View key5 = getView().findViewById(R.id.dialler5);
			View key6 = getView().findViewById(R.id.dialler6);
			View key7 = getView().findViewById(R.id.dialler7);
			View key8 = getView().findViewById(R.id.dialler8);
			View key9 = getView().findViewById(R.id.dialler9);
			View key0 = getView().findViewById(R.id.dialler0);
			View keyStar = getView().findViewById(R.id.diallerstar);
			View keyHash = getView().findViewById(R.id.diallerhash);
			View keyBackspace = getView().findViewById(R.id.diallerbackspace);
			View callButton = getView().findViewById(R.id.call1);
			View registrationButton = getView().findViewById(R.id.registration_icon);
			View voicemailButton = getView().findViewById(R.id.voicemail1);
			// Each digit key, star and hash gets the shared touch listener as well as this
			// fragment's click handler; backspace and the action buttons get only click handling.
			key1.setOnTouchListener(touchListener);
			key1.setOnClickListener(this);
			key2.setOnTouchListener(touchListener);
			key2.setOnClickListener(this);
			key3.setOnTouchListener(touchListener);
			key3.setOnClickListener(this);
			key4.setOnTouchListener(touchListener);
			key4.setOnClickListener(this);
			key5.setOnTouchListener(touchListener);
			key5.setOnClickListener(this);
			key6.setOnTouchListener(touchListener);
			key6.setOnClickListener(this);
			key7.setOnTouchListener(touchListener);
			key7.setOnClickListener(this);
			key8.setOnTouchListener(touchListener);
			key8.setOnClickListener(this);
			key9.setOnTouchListener(touchListener);
			key9.setOnClickListener(this);
			key0.setOnTouchListener(touchListener);
			key0.setOnClickListener(this);
			keyHash.setOnTouchListener(touchListener);
			keyHash.setOnClickListener(this);
			keyStar.setOnTouchListener(touchListener);
			keyStar.setOnClickListener(this);
	        // Only 0 and backspace react to a long press; see onLongClick.
	        key0.setOnLongClickListener(this);
			keyBackspace.setOnLongClickListener(this);
			keyBackspace.setOnClickListener(this);
			registrationButton.setOnClickListener(this);
			callButton.setOnClickListener(this);
			voicemailButton.setOnClickListener(this);
		}  
		
		//OnClick motion
		public void onClick(final View v) {
			// Dispatches on the id of the pressed view; digit, star and hash keys append their
			// character at the end of the text, not at the cursor.
			EditText numberEdit = numberField;
		    SharedSettings settings = SharedSettings.getInstance();


	    if(v.getId() == R.id.dialler1){
	    	//Append number to edit box
			numberEdit.append("1");
		    }else if(v.getId() == R.id.dialler2){
		    	numberEdit.append("2");
		    }else if (v.getId() == R.id.dialler3){
			    //Append number to edit box
				numberEdit.append("3");
			}else if(v.getId() == R.id.dialler4){
			    //Append number to edit box
				numberEdit.append("4");
			}else if (v.getId() == R.id.dialler5){
			    //Append number to edit box
				numberEdit.append("5");
			}else if (v.getId() == R.id.dialler6){
			    //Append number to edit box
				numberEdit.append("6");
			}else if(v.getId() == R.id.dialler7){
			    //Append number to edit box
				numberEdit.append("7");
			}else if (v.getId() == R.id.dialler8){
				//Append number to edit box
				numberEdit.append("8");
			}else if (v.getId() == R.id.dialler9){
			    //Append number to edit box
				numberEdit.append("9");
			}else if (v.getId() == R.id.diallerstar){
			    //Append number to edit box
				numberEdit.append("*");
			}else if (v.getId() == R.id.dialler0){
			    //Append number to edit box
				numberEdit.append("0");
			}else if (v.getId() == R.id.diallerhash){		  
			    //Append number to edit box	
				numberEdit.append("#");
	        }
			else if (v.getId() == R.id.diallerbackspace){
				//Delete the character before the cursor - if there is any
				int start = numberEdit.getSelectionEnd();
				
				// Deletes the character just before the cursor. With "123" and the cursor at 3 it
				// deletes range (2,3) and leaves "12"; with the cursor at 0 nothing is deleted.
				if((numberEdit.getText().length() > 0) && (start > 0)) numberEdit.getText().delete((start - 1), start);				
				int numCalls = engine.getCallControl().getCallInfos().size();

				if (numCalls > 0)
				{
					int editlen = numberField.getText().length();editlen -= 1;
				}
			}
	    else if(v.getId() == R.id.voicemail1)
	    {
	    	Profile current = settings.getActiveProfile();
			if (current != null)
			{
			      // Both switches come from string resources, and the balance call takes priority.
			      // If neither is "Yes", the voicemail button does nothing.
			      String useBalance = getSherlockActivity().getString(R.string.usebalance);	
			      String useVoiceMail = getSherlockActivity().getString(R.string.use_voicemail);
			      if (useBalance.equals("Yes"))
			        MakeCall.placeCall("Balance", null,-1, getSherlockActivity().getString(R.string.balance_string), getSherlockActivity(), engine);
			      else if (useVoiceMail.equals("Yes"))
			      {
				    String s1 = current.VoicemailNo;
				      
				  // An empty voicemail number gives a toast instead of a call.
				  if(s1.length() == 0) //VoiceMail number not filled in in Account settings
				  {	 
					  Toast toast = Toast.makeText(getSherlockActivity(), "Please enter Voicemail number in account settings", Toast.LENGTH_LONG);
					  toast.setGravity(Gravity.CENTER, 0, 0);
					  toast.show();
			      }
				  else
				  {
				    // A second press within 3000 ms is ignored, because callPending stays true
				    // until DiallerClearFlagTask runs.
				    if (!callPending)
				    {
				      callPending = true;						
					  handler.postDelayed(new DiallerClearFlagTask(this), 3000);
					  MakeCall.placeCall(null, null, -1,s1, getSherlockActivity(), engine);
				    }
				  }
			      } 
			}
			  else
			 {
			      Toast toast = Toast.makeText(getSherlockActivity(), "SIP Account required to make calls. Please ensure you have at least one active SIP account", Toast.LENGTH_LONG);
				  toast.setGravity(Gravity.CENTER, 0, 0);
				  toast.show();
			 }
		   }
			else if (v.getId() == R.id.registration_icon)
	    	{
	    		// The "drop" extra and the no-animation flag are sent with the accounts screen
	    		// intent.
	    		Intent intent = new Intent(getSherlockActivity() , TopLevelAccounts.class);
				intent.putExtra("drop", true);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
	    	}	
		else if(v.getId() == R.id.call1)
		              {
			    	
			          Profile current = settings.getActiveProfile();
			          
			          
			          if (current != null)
			          {
			    	  // With an empty field, the call button fills in a number instead of
			    	  // dialling. Every recent entry whose first call is outgoing overwrites the
			    	  // field, so the last such entry in the list wins. Each summary must have at
			    	  // least one call, or get(0) throws.
			    	  if (numberEdit.getText().length() == 0 )
			    	  {      
			    	      ArrayList<CallSummary> pendingCalls = settings.getRecents();
			    	      for (CallSummary sum : pendingCalls)
			    	      {
			    	    	  CallDetail det = sum.calls.get(0);
			    	    	  if (det.e == CallType.OUTGOING)
			    	    	  {
			    	    		  numberEdit.setText(det.b);
			    	    		  numberEdit.setSelection(numberEdit.getText().length());
			    	    	  }
			    	      }
			    	    	  
			    	  }
			          else if (!callPending)
			          {
			            callPending = true;						
				        handler.postDelayed(new DiallerResetTask(this), 3000);
	                    MakeCall.placeCall(null, null, -1,numberEdit.getText().toString(), getSherlockActivity(), engine);
		             }
		          }
			         else
			          { 
			           Toast toast = Toast.makeText(getSherlockActivity(), "SIP Account required to make calls. Please ensure you have at least one active SIP account", Toast.LENGTH_LONG);
					   toast.setGravity(Gravity.CENTER, 0, 0);
					   toast.show();
			          }
		      }
		
	}
		
@Override
public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
	     //Inflate unless the screen is small
         if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL)
         {	    
	      inflater.inflate(R.menu.optionsmenu, menu);
         }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.dialler, container, false);
		
		// Without this the fragment's options menu callbacks are not invoked.
		setHasOptionsMenu(true);
		
		return rootView;
	}
	

	//OnLongClick motion
	public boolean onLongClick(View v) 
	{

		boolean ret = true;
		// Returning true consumes the long press, so a long press on 0 adds only "+" and not "0"
		// as well. Returning false lets other views fall back to normal click handling.
		if (v.getId() == R.id.diallerbackspace){
	    	// A long press on backspace clears the whole number.
	    	numberField.setText("");
	    
		int numCalls = engine.getCallControl().getCallInfos().size();

		if (numCalls > 0)
			{
			int len = numberField.getText().length();
			len -= 1;
			}
	    }else if(v.getId() == R.id.dialler0){
	    	numberField.append("+");
	    }
	    else
	    	ret = false;
		return ret;
	}

	//handle  click events
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.help_menu) 
		{
		     // In the "No" case the Help class is started directly. Otherwise an activity named
		     // ".Help" inside the app's own package is resolved by name.
		     if (getString(R.string.whitelabel).equals("No")) 
             {    
		         Intent intent = new Intent(getSherlockActivity() , Help.class);			
		         getSherlockActivity().startActivity(intent);	    	
	         }
	         else
	         {
		         Intent i = new Intent();
		  	     i.setComponent(new ComponentName(getSherlockActivity().getPackageName(), getSherlockActivity().getPackageName()+".Help"));
		  	     startActivity(i);
	         }
			return true;
		}
	    else if (id == R.id.back_to_call)
		{
	    	// The "dial" extra is set to false when reopening the call screen.
	    	Intent intent = new Intent(getSherlockActivity() , CallScreen.class);
	    	intent.putExtra("dial", false);
		    getSherlockActivity().startActivity(intent);
		    return true;
		}
	    else if (id == R.id.exit_menu)
		{		  
           // Sends an ExitEvent for each stored profile through the engine, then broadcasts the
           // stop-app action.
           SharedSettings settings = SharedSettings.getInstance();
           for (Profile p : settings.getProfiles())
           {
        	  ExitEvent e = new ExitEvent(p.ProfileId);
		      engine.sendEvent(e);
           }
           getSherlockActivity().sendBroadcast(new Intent("co.jalrizo.corelib.ACTION_STOP_APP"));
          
		  return true;
		 }
		 return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onPause() {
	super.onPause();
   }

	public void onPrepareOptionsMenu(Menu menu)
	{
		try {
			// The back-to-call item is shown only while the engine reports at least one call; any
			// exception leaves the menu as it was.
			if (engine != null)
			{

				int numCalls = engine.getCallControl().getCallInfos().size();

				if (numCalls > 0) {

					menu.findItem(R.id.back_to_call).setEnabled(true)
					.setVisible(true);

				}
				else
				{

					menu.findItem(R.id.back_to_call).setEnabled(false)
					.setVisible(false);

				}
			}
		}
		catch (Exception e){
		}
	}
	
	@Override
	public void onResume() {
	super.onResume();
	
	// The transfer flag is checked on every resume, so the call button shows the transfer icon
	// whenever a transfer is pending.
	SharedSettings settings = SharedSettings.getInstance();
    ImageButton call1Button = (ImageButton) getView().findViewById(R.id.call1);
	  if (settings.transferPending) 
	  {	
		call1Button.setImageResource(R.drawable.xfer);
	  }
	  else
	  {			
		call1Button.setImageResource(R.drawable.callbtnimg);
	  }
    }

	
	@Override
	public void onStart() {
		super.onStart();

		Intent intent1;
		// Binding through the application context keeps the binding independent of the activity
		// instance, and BIND_AUTO_CREATE starts the service if it is not running. onStop unbinds
		// through the same context.
		intent1 = new Intent(getSherlockActivity() , BackgroundEngine.class);
		getSherlockActivity().getApplicationContext().bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
		// System stream at volume 50; this is released in onStop.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("co.jalrizo.corelib.action.END_CALL");
		getSherlockActivity().registerReceiver(endCallReceiver, intentFilter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// All three releases share one try block, so an exception in an earlier step skips the
		// later ones.
		try {
            toneGenerator.release();
            toneGenerator = null;
        	if (isBound)
        	{
        		getSherlockActivity().getApplicationContext().unbindService(serviceConnection);
        		isBound = false;
        	}
        	getSherlockActivity().unregisterReceiver(endCallReceiver);
		}
		catch (Exception e)
		{}	
	}

	/**
	 * Registered in onStart for the END_CALL action and unregistered in onStop.
	 */
	private BroadcastReceiver endCallReceiver = new DiallerInvalidateReceiver(this);

	
	
	
	/**
	 * Shared by the twelve dial keys wired in onActivityCreated.
	 */
	private View.OnTouchListener touchListener = new DialpadTouchListener(Dialler.this);
	


}
