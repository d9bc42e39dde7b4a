/*
 * Serializable holder of user preferences whose constructor sets every default. The keep-awake and
 * single-touch defaults come from app string resources, and the other defaults are fixed in code.
 */
package co.jalrizo.corelib;

import java.io.Serializable;

/**
 * Holds the user's preferences, with their default values.
 */

public class UserPrefsSettings implements Serializable {

	/**
	 * A fixed serialVersionUID lets stored instances deserialize after recompiling, as long as the
	 * fields stay compatible.
	 */
	static final long serialVersionUID = 6876712547587443495L;

	public boolean siplog = false;

	public boolean allow3G = true;

	public boolean awake;

	public boolean vibrate;
	public boolean contactImage;

	public boolean playRingtone;

	public boolean echoCancellation;

	public String ringtone;

	public String inputSource;

	public String playbackStream;

	public String audioMode;
	
	public boolean integrateDialer;
	
	public boolean autoStart;

	public boolean singletouch;

	UserPrefsSettings() {
		// Only an exact, case-sensitive "Yes" in the resource turns keep-awake on; any other value
		// leaves it false.
		if (SessionTalkApp.getAppContext().getString(R.string.use_keepwifiawake_pref).equals(
				"Yes")) {
			awake = true;
		} else {
			awake = false;
		}
		vibrate = false;
		contactImage = false;

		playRingtone = true;
		echoCancellation = true;

		ringtone = new String("");

		inputSource = new String("MIC");
		playbackStream = new String("VOICE_CALL");
		audioMode = new String("AUTO_DETECT");
		
		integrateDialer = false;
		
		autoStart = true;

		if (SessionTalkApp.getAppContext().getString(R.string.singletouch_enable).equals("Yes")) {
			singletouch = true;
		} else {
			singletouch = false;
		}

	}
}
