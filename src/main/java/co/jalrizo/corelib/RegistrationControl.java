package co.jalrizo.corelib;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * @file Control engine for SIP registration.
 * This (Java/Native) class acts as the middle layer
 * between the native SIP stack and the state machine. It also
 * contains methods for network connection monitoring. It requires the 
 * queue of profile state machines to send/receive events.
 */
public class RegistrationControl {

	static {
	        // The native methods below cannot be called until this library is loaded, so it is
	        // loaded when the class initialises.
	        System.loadLibrary("engine");
	}

	public static void empty()
	{
	    
	}
	
	//List of all profile states.
	HashMap profileStates;
        
        HashMap networkTimers;
        HashMap profileIps;
	
        private String localIp;
        private String sipUser;
        private String sipSecret;
	private boolean connectionStarted = false;
	private boolean shutdown = true;
        private boolean pendingFlag = false;
        private boolean resipTimerRunning = false;
        private AudioRecordInterface mAiR;
        private AudioTrackInterface mAif;
        private ResipTimer mSipTimer;
        private Queue mEventQueue;
        private boolean mProcessingEvent;
        
	private static final String CONTROL_TAG = "REG_CONTROL";
        
        public static final String DIALLER_INTENT = "co.jalrizo.corelib.action.DIALLER_STATE";
	
	boolean registrationPending = false;
        boolean reserved = false;
	
        //Reference to engine
	BackgroundEngine engine;
        
        private CallControl callControl;
	
	//native callbacks
	public void RegisterSuccessCallback(int profile, int timeout){
               // Native callbacks only post events to the engine; the state machine sees them
               // through dispatchEvent.
               Events.Registration ev = new Events.Registration(profile, AccountState.REGISTERED);
               engine.sendEvent(ev);
	}

	/**
	 * Native callback for a failed registration
	 * on a profile. Error carries the failure code.
	 * @param profile, error
	 */
	public void RegisterFailureCallback(int profile, int error){
		
               Events.Registration ev = new Events.Registration(profile, AccountState.REGISTER_ERROR, error);
               engine.sendEvent(ev);
	}
	
	/**
	 * Native callback for removing registration on a
	 * profile.
	 * 
	 * @param profile
	 */
	public void RegisterRemoveCallback(int profile, int status){
		
               Events.Registration ev = new Events.Registration(profile, AccountState.NOT_REGISTERED);
               engine.sendEvent(ev);
        }
	
	public void RegisterRetryCallback(int profile, int status)
	{
            // The display state entry must already exist, as set by addProfileState or
            // initStateMachine; it is updated here before the event is sent.
            SharedSettings.getInstance().getDisplayState().get(profile).state = AccountState.REGISTERING;
            Events.Registration ev = new Events.Registration(profile, AccountState.REGISTERING);
            engine.sendEvent(ev);
	}
        
        public void ReRegisterCallback(int profile, int regState)
        {
            Events.Registration ev = new Events.Registration(profile, AccountState.REREGISTER);
            engine.sendEvent(ev);    
        }
	
	/**
         * Native callback for an incoming voicemail
         * notification on a profile.
         * @param user, from, body, profile
         */
	public void IncomingNotify(String user, String from, String body, int profile){
		
		Profile p = SharedSettings.getInstance().getProfile(profile); 
		String account = p.AccountName;
		// user and from must not be null; surrounding whitespace is trimmed before use.
		engine.UpdateVoicemailNotif(user.trim(), from.trim(), account);
		
	}
        
        public void StartResipTimerFromNative() {
                // The flag keeps repeated native start requests from creating a second timer.
                if (!resipTimerRunning) {
                    ResipTimerStart();
                    resipTimerRunning = true;
                }
        }
    
        public void StopResipTimerFromNative() {
               if (resipTimerRunning) {
             ResipTimerStop();
           resipTimerRunning = false;
            // Stopping the stack timer is the only place that sets shutdown back to true, which
            // allows startConnection to start the native connection again.
            shutdown = true;
           }
        }
	
	/*
	 * JNI native function calls into the
	 * SIP stack.
	 */
	
	public native void ProcessSIPStack();
	
	public native boolean StartSIPConnection(String localIp, String user, String password, CallControl callControl, UserPrefsSettings userPrefs);
	
	public native boolean RegisterProfile(Profile p, int connectionStatus);
        
        public native boolean AddProfile(Profile p, int connectionStatus);
        
        public native void UnregisterProfile(int profile);
        
        public native void RemoveProfile(int profile);
	
	public native void StopSIPConnection();
	
        public native boolean UpdateNetwork(String local_ip, String user, String password, CallControl callControl, UserPrefsSettings user_pref);
	
	//Not currently used
	private static int sequence = 0;
	
	RegistrationControl(BackgroundEngine eng)
	{
		engine = eng;
		
		profileStates = new HashMap();
                networkTimers = new HashMap();
                profileIps = new HashMap();
                mEventQueue = new LinkedList();
                callControl = engine.getCallControl();
	}
         
        public void ResipTimerStart() {
            // Each tick sends a timer message to the engine through SipRunnable.
            mSipTimer = new ResipTimer(50, new RegistrationControl.SipRunnable(this));
            mSipTimer.startTimer();
        }

        public void ResipTimerStop() {
            mSipTimer.stopTimer();
        }
		
	public final void startNetworkTimer(int profile)
        {
            // A fresh timer is made on each call, and the map keeps only the latest one for the
            // profile.
            ResipTimer timer = new ResipTimer(7000, new DeliverEventRunnable(this, profile));
            timer.startTimer();
            networkTimers.put(profile, timer);		
        }
		
	public final void stopNetworkTimer(int profile)
        {
            // This needs startNetworkTimer to have run for this profile; otherwise the lookup
            // gives null. The timer stays in the map after it is stopped.
            ResipTimer timer = (ResipTimer) networkTimers.get(profile);
            timer.stopTimer();		
        }
	
	//Add a profile state to a ProfileState object for this 
	//profile
	public final void addProfileState(int profile)
	{		
            // The state object is left null and only created on the first dispatched event; the
            // display shows NETWORK_UNAVAILABLE until events change it.
            profileStates.put(profile, null);
            SharedSettings session = SharedSettings.getInstance();
            AccountInfo state = new AccountInfo();
            state.state = AccountState.NETWORK_UNAVAILABLE;
            session.getDisplayState().put(profile, state);
            engine.sendAppStart(profile);
	}	
		
	public final void removeProfileState(int profile)
	{
		profileStates.remove(profile);
	}
	
	//Dispatch an event to a specific Profile
	public final void dispatchEvent(ProfileEvent event)
	{
		boolean profileFound = false;
		
		//Check that profile for this event is in the system
		int eventProfile = event.getProfileId();
		// Events for a profile id that is not in profileStates are dropped without any notice.
		Iterator profileIter = profileStates.keySet().iterator();
		int p = -1;
		while(profileIter.hasNext() && !profileFound)
		{
			p = (Integer)profileIter.next();
			if(p == eventProfile)
			{
				profileFound = true;
			}
		}
		
		//TODO: Deal with bad profile event.
		if(profileFound)
		{
			
			// A null entry is the placeholder put by addProfileState and initStateMachine, so the
			// machine for a profile starts in AppStartedState on its first event.
			if(profileStates.get(p) == null)
			{
				profileStates.put(p, new AppStartedState());
			}
			
			RegistrationState result = ((RegistrationState) profileStates.get(p)).onEvent(this, p, event);
			
			//While a new state is returned
			//continue to execute it.
			while(result != null)
			{
				//Update the state.
				profileStates.put(p, result);
				
				// Each onEnter may hand back a further state, so entry keeps chaining until a
				// state returns null; a cycle of states that never returns null would loop here
				// forever.
				result = ((RegistrationState) profileStates.get(p)).onEnter(this, p);
			}
		}
	}
        
        /**
        * Process all events from the queue
        */
       public void ProcessEventQueue() {
           mProcessingEvent = true;
           while (!mEventQueue.isEmpty()) {
               try {
                   // The event is taken off the queue before it is dispatched, so one that throws
                   // is not retried, and the loop goes on draining the rest.
                   ProfileEvent event = (ProfileEvent) mEventQueue.element();
                   mEventQueue.remove();
                   dispatchEvent(event);
               } catch (Exception ex) {                  
               }
           }
           mProcessingEvent = false;
        }
   
	/*
	 * Notify the dialler and the accounts picker
	 * of the registration state of a profile.
	 */
	public final void informObserverOfStatus(AccountState state, int profile)
	{
            // Dialler and accounts views may be absent; the notification is shown either way.
            if (engine.getDialler() != null) 
            {
                engine.getDialler().postRegState(state, profile);
            } 
	
            if (engine.getTopLevelAccounts() != null) 
            {
                engine.getTopLevelAccounts().postRefresh();
            }	
            engine.showRegistrationNotification();
	}
	
	public final void informObserverOfStatusError(AccountState state, int profile, int error)
	{
            if (engine.getDialler() != null) 
            {
                if (engine.getDialler() != null) 
                {
                    engine.getDialler().postRegStateWithCode(state, profile, error);
                }
            }
	
            if (engine.getTopLevelAccounts() != null) 
            {
                engine.getTopLevelAccounts().postRefresh();
            }	
            engine.showRegistrationNotification();	
	}
	
        /**
         * Set the user name and password for the connection.
         * These are remembered locally and passed to the stack
         * when the connection starts or the network is updated.
         * @param user String
         * @param password String
         */
	final void setCredentials(String user, String password){
		
		//Save a local copy of the password
		//and user name
		if(user != null){
			sipUser = new String(user);
		}else{
			sipUser = null;
		}
		
		if(password != null){
			sipSecret = new String(password);
		}else{
			sipSecret = null;
		}
		
	}
	
	/**
	 * Initialise the state machine. Add all initial
	 * profile states to it. Ensure network unavailable state
	 * overrides IDLE state.
	 */
	public final void initStateMachine(ArrayList profiles)
	{

		
		//Add all given profiles
		Iterator it = profiles.iterator();
                Profile p;
		while(it.hasNext())
		{
                    p = (Profile) it.next();
                    // Same setup as addProfileState, but no app start event is sent.
                    profileStates.put(p.ProfileId, null);	
                    SharedSettings session = SharedSettings.getInstance(); 
                    AccountInfo state = new AccountInfo();
                    state.state = AccountState.NETWORK_UNAVAILABLE;
                    session.getDisplayState().put(p.ProfileId, state);
		}
		
	}
	
	/**
	 * 
	 * @return  true if the SIP stack is shutdown.
	 */
	public final boolean isShutdown(){
		return shutdown;
	}

	/**
	 * @return true once no profile is left on the stack.
	 */
	public final boolean areAllUnregistered(){
		// This only reflects whether the native connection is marked as started.
		return !connectionStarted;
	}
        
	/*
	 * @return a reference to the engine
	 */
	public final BackgroundEngine getEngine(){
		return engine;
	}
	
	/**
	 * Detect the network IP of the local ethernet or WiFi interface.
	 * Note this is not a public address. 
	 * @return String IP address
	 */
	public final String detectLocalIp(){
		
		String ip = null;
		
		try{
			DatagramSocket socket = new DatagramSocket();
			// Connecting a UDP socket sends no packet; it only selects the route, which fixes the
			// local address read below. The probe address can be overridden by a system property.
			socket.connect(InetAddress.getByName(System.getProperty("co.jalrizo.corelib.ipprobe", "192.168.1.1")), 80); // IP adress doesn't matter 
			ip= socket.getLocalAddress().getHostAddress(); 
			socket.close();
		
			localIp = ip;
		} catch (IOException e) {
			// On failure the cached IP is cleared, so currentIP returns null until a later
			// detection succeeds.
			localIp = null;
		}
		
		return ip;
	}
	
	/**
	 * Tell the engine that a profile changed
	 * so that it is reregistered.
	 * 
	 * @param profileID
	 */
	public final void sendReregister(int profileID)
        {
            engine.sendProfileChanged(profileID);
        }
        
	
	//Get the internal ip or current network session
	//for resip.
	public String currentIP(){
		return localIp;
	}
		
	public final boolean registerIfIncoming(int ProfileId)
        {
            boolean incomingCalls = false;
            ArrayList profiles = SharedSettings.getInstance().getProfiles();
            //Find whether the profile accepts incoming calls
            Iterator it = profiles.iterator();
            // The loop does not stop at a match, so if ids repeat the last matching profile
            // decides.
            while(it.hasNext()) {
                Profile p = (Profile) it.next();
                if (p.ProfileId == ProfileId) {
                    incomingCalls = p.IncomingCalls;
                }
            }		

            if (incomingCalls) 
            {
                //Add registered ip to cached profile list
                
                String localIp = this.localIp;
                // The IP in use at registration time is kept per profile for getProfileIp.
                profileIps.put(ProfileId, localIp);
                // A failed or impossible registration is reported as a REGISTER_ERROR event, yet
                // the method still returns true because the profile takes incoming calls.
                if (!registerProfileById(ProfileId)) {
                    Events.Registration ev = new Events.Registration(ProfileId, AccountState.REGISTER_ERROR);
                    engine.sendEvent(ev);
                }
                return true;
            }
            return false;
        }
	
	//Register a profile with the stack, passing
	//the current network connection status.
	private boolean registerProfileById(int profileId)
        {
            Iterator it = SharedSettings.getInstance().getProfiles().iterator();
            while (it.hasNext()) 
            {
                Profile p = (Profile) it.next();
                if (p.ProfileId == profileId)
                {
                    if (engine.getNetworkListener().isConnected()) 
                    {
                        // The stack receives 1 when the network listener reports a connection, and
                        // 0 otherwise.
                        return RegisterProfile(p, 1);
                    }
                    return RegisterProfile(p, 0);
                }
            }
            // False when no profile in the settings has this id.
            return false;
        }
	
	//Run the native stack processing
	public final void processSipStack(){
		this.ProcessSIPStack();
	}
	
	
	/**
	 * Start the dispatching of events to the native stack.
         * @param profileId : ProfileID
	 */
	public final boolean startConnection(int profileId){
                SharedSettings session = SharedSettings.getInstance();
                UserPrefsSettings userPrefs = session.getUserPrefs();
                if (userPrefs == null) 
                {
                    userPrefs = new UserPrefsSettings();
                    session.setUserPrefs(userPrefs);
                }	
                // The network, credentials and user prefs are pushed to the stack on every call,
                // before the profile is added.
                UpdateNetwork(localIp, sipUser, sipSecret, callControl, userPrefs);
                Profile p;
                Iterator it = session.getProfiles().iterator();
                while (it.hasNext()) 
                {
                    p = (Profile) it.next();
                    if (p.ProfileId == profileId)
                    {
                        if (engine.getNetworkListener().isConnected()) 
                            {
                                AddProfile(p, 1);
                            }
                            else
                            {
                                AddProfile(p, 0);
                            }
                    }
                }
		// The native connection is started only when it is not running and the stack has reported
		// shutdown. stopConnection clears connectionStarted but not shutdown, so a restart also
		// needs StopResipTimerFromNative to have run.
		if(!connectionStarted && shutdown){
			
			//Only mark the connection as started if the
			//start method returns true
			if(StartSIPConnection(localIp, sipUser, sipSecret, callControl, userPrefs)){
				callControl.initNative();
				connectionStarted = true;
				shutdown = false;
			}
		}
		
		
		// This can be true from an earlier call even when this call started nothing new.
		return connectionStarted;
	}
	
	//Unregister to allow connection
	//to be replaced.
	public final void unregister(int profileID){
		UnregisterProfile(profileID);
		
	}
	
	//Stop connection to allow 
	//to be replaced.
	public final void stopConnection(int profileID)
        {
            if(connectionStarted)
            {
                StopSIPConnection();
                connectionStarted = false;
            }
	}
	
	//Get the assigned IP using during this
	//session.
	public final String getProfileIp(int profile){
		return (String) profileIps.get(profile);
	}

	/**
	 * Runnable for the SIP timer; sends a timer
	 * message to the engine on each tick.
	 */
	static class SipRunnable implements Runnable{

		 final RegistrationControl registration;

		SipRunnable(RegistrationControl r){
			registration = r;
		}

		@Override
		public void run() {

			registration.engine.SendTimerMsg();

		}

	}
}
