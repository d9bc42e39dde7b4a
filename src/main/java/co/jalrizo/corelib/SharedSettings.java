package co.jalrizo.corelib;

import java.util.ArrayList;
import java.util.HashMap;

public class SharedSettings {    
    private boolean enabled = true;
    private ArrayList<Profile> profiles = new ArrayList<Profile>();
    private ArrayList<Profile> pendingProfiles;
	HashMap<Integer,Boolean> displayState = new HashMap<Integer,Boolean>();

    UserPrefsSettings userPrefs = new UserPrefsSettings();
    private HashMap<SipCredentialsProfile,Integer> profileIndex;
    
    public boolean notificationsEnabled;
    public static boolean	sessionFlagA = false;
    public static boolean	sessionFlagB = false;
    
    private static SharedSettings instance = null;
  
    private SharedSettings() {
    	setPendingProfiles(new ArrayList<Profile>());
    	profileIndex = new HashMap<SipCredentialsProfile,Integer>();
    }
 
    public static SharedSettings getInstance(){
        if(instance == null) instance = new SharedSettings();
        return instance;
    }
 
	public static boolean isSessionChatApp() {
		return (SessionTalkApp.getAppContext().getPackageName().toLowerCase().contains("session_chat"));

	}
	
	public void SetDisplayState(HashMap<Integer,Boolean> disp){
		displayState = disp;
	}
	
	public final Profile getProfile(int profileid) {
		for (Profile c : profiles){
			if ( c.ProfileId == profileid) return c;
		}
		return null;
	}
	
	public final void setUserPrefs(UserPrefsSettings userPrefs) {
		this.userPrefs = userPrefs;
	}

	public final void setPendingProfiles(ArrayList<Profile> pendingProfiles) {
		this.pendingProfiles = pendingProfiles;
	}

	public final void setProfileIndex(HashMap<SipCredentialsProfile,Integer> profileIndexiv){
		profileIndex = profileIndexiv;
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

	public final HashMap<SipCredentialsProfile,Integer> getProfileIndex() {
		return profileIndex;
	}

	public final ArrayList<Profile> getPendingProfiles() {
		return pendingProfiles;
	}

	public final UserPrefsSettings getUserPrefs() {
		return userPrefs;
	}

	public final ArrayList<Profile> getProfiles() {
		return profiles;
	}

	public final HashMap<Integer,Boolean> getDisplayState() {
		return displayState;
	}
}
