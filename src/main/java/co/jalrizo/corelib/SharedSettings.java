/*
 * Keeps one process-wide store of SIP profiles, recent calls, favourites, display state and user
 * preferences, created lazily by getInstance. The getters hand out the stored collections
 * themselves, so the account screens change the same objects in place. Each profile carries an
 * active flag, and getActiveProfile resolves which one is in use. Static flags record engine and
 * session state.
 */
package co.jalrizo.corelib;

import java.util.ArrayList;
import java.util.HashMap;

public class SharedSettings {    
    private boolean enabled = true;
    private ArrayList<Profile> profiles = new ArrayList<Profile>();
    private ArrayList<CallSummary> recents;
	/**
	 * Keyed by profile id; the account list removes a deleted profile's entry by its ProfileId.
	 */
	HashMap<Integer,AccountInfo> displayState = new HashMap<Integer,AccountInfo>();

    UserPrefsSettings userPrefs = new UserPrefsSettings();
    private HashMap<Integer,ImageInfo> favorites;
    
    public boolean transferPending;
    public boolean callActive;
    public static boolean engineRunning = false;
    public static boolean	sessionFlagA = false;
    public static boolean	sessionFlagB = false;
    
    private static SharedSettings instance = null;
  
    /**
     * Private, so getInstance is the only way to get the store; recents and favourites start empty
     * rather than null.
     */
    private SharedSettings() {
    	setRecents(new ArrayList<CallSummary>());
    	favorites = new HashMap<Integer,ImageInfo>();
    }
 
    public static SharedSettings getInstance(){
        // Created on the first call; every later call returns the same object and the same
        // collections.
        if(instance == null) instance = new SharedSettings();
        return instance;
    }
 
	/**
	 * Lowercases the application's package name and checks it for the substring.
	 */
	public static boolean isSessionChatApp() {
		return (SessionTalkApp.getAppContext().getPackageName().toLowerCase().contains("session_chat"));

	}
	
	public void SetDisplayState(HashMap<Integer,AccountInfo> disp){
		displayState = disp;
	}
	
	/**
	 * Linear scan that returns the first profile with a matching ProfileId, or null when none
	 * matches or the list is empty.
	 */
	public final Profile getProfile(int profileid) {
		for (Profile c : profiles){
			if ( c.ProfileId == profileid) return c;
		}
		return null;
	}
	
	public final void setUserPrefs(UserPrefsSettings userPrefs) {
		this.userPrefs = userPrefs;
	}

	public final void setRecents(ArrayList<CallSummary> recents) {
		this.recents = recents;
	}

	public final void setFavorites(HashMap<Integer,ImageInfo> favorites){
		this.favorites = favorites;
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setProfiles(ArrayList<Profile> profiles){
		this.profiles = profiles;
	}
    
	public final boolean isEnabled() {
		return enabled;
	}
	
    /**
     * Keeps the last profile whose active flag is set, so when several are flagged the later one
     * wins. When none is flagged and the list is not empty, it marks the first profile active as a
     * side effect. The account screens call it after a delete for exactly that effect. An empty
     * list returns null.
     */
    public final Profile getActiveProfile() {
    	Profile activeProfile = null;
    	
    	for (Profile p : profiles){
    		if (p.active == true) activeProfile = p;
    	}
    	if ((activeProfile == null) && (profiles.size() > 0)) {
			activeProfile = profiles.get(0);
			activeProfile.active = true;
		}
    	return activeProfile;
    }

	public final HashMap<Integer,ImageInfo> getFavorites() {
		return favorites;
	}

	public final ArrayList<CallSummary> getRecents() {
		return recents;
	}

	public final UserPrefsSettings getUserPrefs() {
		return userPrefs;
	}

	public final ArrayList<Profile> getProfiles() {
		return profiles;
	}

	public final HashMap<Integer,AccountInfo> getDisplayState() {
		return displayState;
	}
}
