/*
 * Edits one SIP account, held in the static profile field, on Android's preference screen, using
 * the app's default shared preferences as the working copy. saveToPreferences clears those
 * preferences and writes every profile field into them, so the widgets show the profile.
 * loadFromPreferences copies the widget values back into the profile and then saves again.
 * onCreate and onResume push the profile out, while onPause and onBackPressed pull it back.
 * Between onResume and onPause a change listener keeps each summary line current. On back, a
 * complete profile is stored in SharedSettings and handed to the bound BackgroundEngine service.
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
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class SIPAccount extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * onStop unbinds only while this is true, and clears it after unbinding so that a later stop
	 * does not unbind a second time.
	 */
	boolean serviceBound = false;
	/**
	 * onBackPressed returns early while this is null, so the account can be stored only once this
	 * reference has been assigned.
	 */
	BackgroundEngine service;
	private static final String SIP_TAG = "SIP Detail screen";
	/**
	 * The single profile that every load and save reads or writes; openDialRules hands this same
	 * object to DialRulesList through that class's static field.
	 */
	public static Profile profile;
	private ArrayList test;
	EditTextPreference mAccountName;
	EditTextPreference mUsername;
	EditTextPreference mPassword;
	EditTextPreference mDisplayname;
	EditTextPreference mProxy;
	EditTextPreference mDomain;
	EditTextPreference mAuth;
	EditTextPreference mVoicemail;
	ListPreference mDtmf;
	ListPreference mTransport;
	CheckBoxPreference mIncoming;
	EditTextPreference mForward;
	EditTextPreference mRegexpiry;
	CheckBoxPreference mUdpenabled;
	EditTextPreference mUdpinterval;
	CheckBoxPreference mGlobalip;
	CheckBoxPreference mGlobalip3G;
	CheckBoxPreference mStun;
	CheckBoxPreference mStun3G;
	EditTextPreference mStunserver;
	/**
	 * Read from the "newaccount" intent extra in onCreate. It decides whether onBackPressed
	 * appends and registers the profile or replaces the entry with the same ProfileId.
	 */
	private boolean newAccount = false;

	/**
	 * ID passed to showDialog when required fields are blank; onCreateDialog builds the matching
	 * dialog for it.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 1;

	/**
	 * Keeps WifiCodecs free of duplicates: a name is added only if absent and removed only if
	 * present. Example: ("gsm", true) when WifiCodecs already holds "gsm" leaves the list
	 * unchanged, and ("gsm", false) removes it once.
	 */
	private static void setWifiCodecEnabled(String codecName,
			boolean isCodecActive) {
		if (!isCodecActive) {
			if (profile.WifiCodecs.contains(codecName))
				profile.WifiCodecs.remove(codecName);
		} else {
			if (!profile.WifiCodecs.contains(codecName))
				profile.WifiCodecs.add(codecName);
		}
	}

	/**
	 * Applies the same add-if-absent, remove-if-present rule to Codecs3G instead of WifiCodecs.
	 */
	private static void set3GCodecEnabled(String codecName,
			boolean isCodecActive) {
		if (!isCodecActive) {
			if (profile.Codecs3G.contains(codecName))
				profile.Codecs3G.remove(codecName);
		} else {
			if (!profile.Codecs3G.contains(codecName))
				profile.Codecs3G.add(codecName);
		}
	}

	/**
	 * Pulls the current widget values into profile first, so the dial rule screen receives the
	 * profile with the edits made so far.
	 */
	public final void openDialRules() {
		loadFromPreferences();
		Intent openDialRules = new Intent(SIPAccount.this, DialRulesList.class);
		DialRulesList.profile = profile;
		startActivity(openDialRules);

	}

	/**
	 * Registered for the stop-app action in onCreate and unregistered in onDestroy; the two calls
	 * must stay paired.
	 */
	private BroadcastReceiver stopReceiver = new SIPAccountFinishReceiver(this);

	/**
	 * Copies each preference key into the matching profile field. When a key is absent, strings
	 * fall back to "" and booleans to the defaults given here. It ends with saveToPreferences,
	 * which rewrites the stored values from the profile and so normalises them (see the number
	 * parsing below).
	 */
	private void loadFromPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		profile.AccountName = prefs.getString("accountname", "");
		profile.Username = prefs.getString("username", "");
		profile.Password = prefs.getString("password", "");
		profile.Displayname = prefs.getString("displayname", "");
		profile.Domain = prefs.getString("domain", "");
		profile.Proxy = prefs.getString("proxy", "");
		profile.Authuser = prefs.getString("authusername", "");
		profile.VoicemailNo = prefs.getString("voicemail", "");
		profile.DTMFMode = prefs.getString("dtmfmode", "");
		profile.Transport = prefs.getString("transport", "");

		// 3g wifi codecs
		// wifi
		setWifiCodecEnabled("g722", prefs.getBoolean("g722", false));
		setWifiCodecEnabled("g711u", prefs.getBoolean("g711u", false));
		setWifiCodecEnabled("g711a", prefs.getBoolean("g711a", false));
		setWifiCodecEnabled("gsm", prefs.getBoolean("gsm", false));
		setWifiCodecEnabled("ilbc", prefs.getBoolean("ilbc", false));
		// 3G
		set3GCodecEnabled("g711u", prefs.getBoolean("g711u3G", false));
		set3GCodecEnabled("g711a", prefs.getBoolean("g711a3G", false));
		set3GCodecEnabled("g722", prefs.getBoolean("g7223G", false));
		set3GCodecEnabled("ilbc", prefs.getBoolean("ilbc3G", false));
		set3GCodecEnabled("gsm", prefs.getBoolean("gsm3G", false));

		// Phone preferences
		profile.IncomingCalls = prefs.getBoolean("incoming", true);

		// Advanced preferences
		try {
			// If the text is not a valid integer, the catch leaves RegExpiry unchanged and the
			// closing save writes that old value back. Example: entering "abc" when RegExpiry was
			// 600 turns the stored text back into "600".
			profile.RegExpiry = Integer.parseInt(prefs.getString("sipregister",
					"600"));
		} catch (NumberFormatException e) {
		}
		profile.EnableUdpKeepalives = prefs.getBoolean("udp", true);
		try {
			// The keepalive interval follows the same rule: unparsable text keeps the previous
			// UdpInterval, and an absent key parses the default "15".
			profile.UdpInterval = Integer.parseInt(prefs.getString("interval", "15"));
		} catch (NumberFormatException e) {
		}

		// Network preferences
		profile.GlobalIP = prefs.getBoolean("globalip", true);
		profile.GlobalIP3g = prefs.getBoolean("globalip3G", false);
		profile.StunEnabled = prefs.getBoolean("stun", false);
		profile.Stun3GEnabled = prefs.getBoolean("stun3G", false);
		profile.StunServer = prefs.getString("stunserver", "");

		saveToPreferences();
	}

	/**
	 * onStart uses this to bind to BackgroundEngine and onStop to unbind.
	 */
	private ServiceConnection serviceConnection = new SIPAccountServiceConnection(
			this);

	private void saveToPreferences() {
		// Copy the profile into the default shared preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		// clear() wipes every key in the default shared preferences, so any key not written below
		// is removed on each save rather than left behind.
		prefsEdit.clear();
		prefsEdit.putString("accountname", profile.AccountName);
		prefsEdit.putString("username", profile.Username);
		prefsEdit.putString("password", profile.Password);
		prefsEdit.putString("displayname", profile.Displayname);
		prefsEdit.putString("domain", profile.Domain);
		prefsEdit.putString("proxy", profile.Proxy);
		prefsEdit.putString("authusername", profile.Authuser);
		prefsEdit.putString("voicemail", profile.VoicemailNo);
		prefsEdit.putString("dtmfmode", profile.DTMFMode);
		prefsEdit.putString("transport", profile.Transport);
		// 3g wifi codecs
		// wifi

		if (profile.WifiCodecs.contains("g722"))
			prefsEdit.putBoolean("g722", true);
		else
			prefsEdit.putBoolean("g722", false);

		if (profile.WifiCodecs.contains("g711u"))
			prefsEdit.putBoolean("g711u", true);
		else
			prefsEdit.putBoolean("g711u", false);

		if (profile.WifiCodecs.contains("g711a"))
			prefsEdit.putBoolean("g711a", true);
		else
			prefsEdit.putBoolean("g711a", false);

		if (profile.WifiCodecs.contains("gsm"))
			prefsEdit.putBoolean("gsm", true);
		else
			prefsEdit.putBoolean("gsm", false);

		if (profile.WifiCodecs.contains("ilbc"))
			prefsEdit.putBoolean("ilbc", true);
		else
			prefsEdit.putBoolean("ilbc", false);
		// 3G
		if (profile.Codecs3G.contains("g711u"))
			prefsEdit.putBoolean("g711u3G", true);
		else
			prefsEdit.putBoolean("g711u3G", false);

		if (profile.Codecs3G.contains("g711a"))
			prefsEdit.putBoolean("g711a3G", true);
		else
			prefsEdit.putBoolean("g711a3G", false);

		if (profile.Codecs3G.contains("g722"))
			prefsEdit.putBoolean("g7223G", true);
		else
			prefsEdit.putBoolean("g7223G", false);

		if (profile.Codecs3G.contains("ilbc"))
			prefsEdit.putBoolean("ilbc3G", true);
		else
			prefsEdit.putBoolean("ilbc3G", false);

		if (profile.Codecs3G.contains("gsm"))
			prefsEdit.putBoolean("gsm3G", true);
		else
			prefsEdit.putBoolean("gsm3G", false);

		// Phone Preferences
		prefsEdit.putBoolean("incoming", profile.IncomingCalls);
		// Integer fields are stored as strings because their EditTextPreference widgets hold text;
		// loadFromPreferences parses them back.
		prefsEdit.putString("sipregister", String.valueOf(profile.RegExpiry));

		// Advanced preferences
		prefsEdit.putBoolean("udp", profile.EnableUdpKeepalives);
		prefsEdit.putString("interval", String.valueOf(profile.UdpInterval));

		// Network preferences
		prefsEdit.putBoolean("globalip", profile.GlobalIP);
		prefsEdit.putBoolean("globalip3G", profile.GlobalIP3g);
		prefsEdit.putBoolean("stun", profile.StunEnabled);
		prefsEdit.putBoolean("stun3G", profile.Stun3GEnabled);
		prefsEdit.putString("stunserver", profile.StunServer);
		// commit() writes synchronously, so the values are stored before this method returns.
		prefsEdit.commit();
	}

	/**
	 * Stores the account and leaves only when username, password, account name and domain are all
	 * non-empty; otherwise it shows the yes/no dialog and stays. Any exception along the way is
	 * caught and ignored, and the screen then stays open.
	 */
	@Override
	public void onBackPressed() {
		try {
			// check the fields are populated
			loadFromPreferences();
			if (!profile.Username.equals("") && !profile.Password.equals("")
					&& !profile.AccountName.equals("")
					&& !profile.Domain.equals("")) {
				if (service == null)
					return;
				SharedSettings settings = SharedSettings.getInstance();
				// A new account is appended and result code 2 is set. An existing one replaces
				// every list entry whose ProfileId matches, keeping that entry's position.
				if (newAccount) {
					settings.getProfiles().add(profile);
					setResult(2);
				} else {
					for (Profile existingProfile : settings.getProfiles()) {
						if (existingProfile.ProfileId == profile.ProfileId) {
							int modifiedProfileIndex = settings.getProfiles()
									.indexOf(existingProfile);
							settings.getProfiles().set(modifiedProfileIndex,
									profile);

						}
					}
				}
				// if this is the only registered profile set it to active
				if (settings.getProfiles().size() == 1) {
					profile.active = true;

				}

				// The profile list is saved before the register or unregister call is made.
				service.saveProfiles();
				// New profiles are passed to registerAccount by ID; edited ones are passed to
				// unregisterAccount.
				if (newAccount)
					service.registerAccount(profile.ProfileId);
				else
					service.unregisterAccount(profile.ProfileId);
				super.onBackPressed();
			} else
				showDialog(DIALOG_YES_NO_MESSAGE);
		} catch (Exception err) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get information about if this a new account
		newAccount = getIntent().getBooleanExtra("newaccount", false);
		// The profile is written into preferences before addPreferencesFromResource, so the
		// widgets built from XML pick up this profile's values rather than whatever was stored
		// before.
		saveToPreferences();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		addPreferencesFromResource(R.xml.sipaccount);
		DialRulePreference diaPref = (DialRulePreference) findPreference("dialrulepref");
		diaPref.setAccount(this);

		// Set up the summary text in preference categories
		mAccountName = (EditTextPreference) findPreference("accountname");
		mAccountName.setSummary(prefs.getString("accountname", ""));

		mUsername = (EditTextPreference) findPreference("username");
		mUsername.setSummary(prefs.getString("username", ""));

		mPassword = (EditTextPreference) findPreference("password");
		// The summary shows one asterisk per password character, e.g. "abc" gives "***". With no
		// stored text the summary is left unset.
		if (mPassword.getText() != null) {
			String asterisks = "";
			for (int i = 0; i < mPassword.getText().length(); i++) {
				asterisks += "*";
			}
			mPassword.setSummary(asterisks);
		}

		mDisplayname = (EditTextPreference) findPreference("displayname");
		mDisplayname.setSummary(prefs.getString("displayname", ""));

		mDomain = (EditTextPreference) findPreference("domain");
		mDomain.setSummary(prefs.getString("domain", ""));

		mProxy = (EditTextPreference) findPreference("proxy");
		mProxy.setSummary(prefs.getString("proxy", ""));

		mAuth = (EditTextPreference) findPreference("authusername");
		mAuth.setSummary(prefs.getString("authusername", ""));

		mVoicemail = (EditTextPreference) findPreference("voicemail");
		mVoicemail.setSummary(prefs.getString("voicemail", ""));

		mDtmf = (ListPreference) findPreference("dtmfmode");
		mDtmf.setSummary(prefs.getString("dtmfmode", ""));

		mTransport = (ListPreference) findPreference("transport");
		// If transport is empty select the first entry
		if (prefs.getString("transport", "").equals(""))
			mTransport.setValueIndex(0);
		mTransport.setSummary(prefs.getString("transport", ""));

		mIncoming = (CheckBoxPreference) findPreference("incoming");
		// Here checkbox summaries come from string resources, while the change listener later
		// writes the literal words "Enabled" and "Disabled".
		if (prefs.getBoolean("incoming", false))
			mIncoming.setSummary(getString(R.string.checkbox_enabled));
		else
			mIncoming.setSummary(getString(R.string.checkbox_disabled));

		mRegexpiry = (EditTextPreference) findPreference("sipregister");
		mRegexpiry.setSummary(prefs.getString("sipregister", ""));

		mUdpenabled = (CheckBoxPreference) findPreference("udp");
		if (prefs.getBoolean("udp", false))
			mUdpenabled.setSummary(getString(R.string.checkbox_enabled));
		else
			mUdpenabled.setSummary(getString(R.string.checkbox_disabled));

		mUdpinterval = (EditTextPreference) findPreference("interval");
		mUdpinterval.setSummary(prefs.getString("interval", ""));

		mGlobalip = (CheckBoxPreference) findPreference("globalip");
		if (prefs.getBoolean("globalip", false))
			mGlobalip.setSummary(getString(R.string.checkbox_enabled));
		else
			mGlobalip.setSummary(getString(R.string.checkbox_disabled));

		mGlobalip3G = (CheckBoxPreference) findPreference("globalip3G");
		if (prefs.getBoolean("globalip3G", false))
			mGlobalip3G.setSummary(getString(R.string.checkbox_enabled));
		else
			mGlobalip3G.setSummary(getString(R.string.checkbox_disabled));

		mStun = (CheckBoxPreference) findPreference("stun");
		if (prefs.getBoolean("stun", false))
			mStun.setSummary(getString(R.string.checkbox_enabled));
		else
			mStun.setSummary(getString(R.string.checkbox_disabled));

		mStun3G = (CheckBoxPreference) findPreference("stun3G");
		if (prefs.getBoolean("stun3G", false))
			mStun3G.setSummary(getString(R.string.checkbox_enabled));
		else
			mStun3G.setSummary(getString(R.string.checkbox_disabled));

		mStunserver = (EditTextPreference) findPreference("stunserver");
		mStunserver.setSummary(prefs.getString("stunserver", ""));

		// Filter for the stop_app actions

		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("co.jalrizo.corelib.ACTION_STOP_APP");
		this.registerReceiver(stopReceiver, finishFilter);
	}

	/**
	 * Only DIALOG_YES_NO_MESSAGE is handled; any other ID returns null. setCancelable(false) means
	 * the dialog must be closed with Yes or No, and both listeners receive this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		switch (id) {
		case DIALOG_YES_NO_MESSAGE:
			builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.dismissprofilemessage)
					.setTitle(R.string.dismissprofiletitle).setCancelable(false)
					.setPositiveButton("Yes", new FinishOnClickListener(this))
					.setNegativeButton("No", new CancelOnClickListener(this));
			alert = builder.create();
			return alert;
		default:
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		// Result code 2 is also set in onStop and, for new accounts, in onBackPressed.
		setResult(2);
		// Unregister the receiver
		this.unregisterReceiver(stopReceiver);
		stopReceiver = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Edits are copied into profile before the listener is removed, so leaving the screen
		// keeps what the user entered.
		loadFromPreferences();
		// Stop listening for preference changes
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is written before the listener is registered, so this save triggers no
		// summary callbacks.
		saveToPreferences();
		// Listen for preference changes
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the summary for the changed key is updated; codec keys and any other unlisted key
		// fall through. A password change re-fetches the preference and masks it the same way as
		// onCreate.
		if (key.equals("accountname")) {
			mAccountName.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("username")) {
			mUsername.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("password")) {
			mPassword = (EditTextPreference) findPreference("password");
			if (mPassword.getText() != null) {
				String asterisks = "";
				for (int i = 0; i < mPassword.getText().length(); i++) {
					asterisks += "*";
				}
				mPassword.setSummary(asterisks);

			}
		} else if (key.equals("displayname")) {
			mDisplayname.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("domain")) {
			mDomain.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("proxy")) {
			mProxy.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("authusername")) {
			mAuth.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("voicemail")) {
			mVoicemail.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("dtmfmode")) {
			mDtmf.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("transport")) {
			mTransport.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("incoming")) {
			if (sharedPreferences.getBoolean(key, false))
				mIncoming.setSummary("Enabled");
			else
				mIncoming.setSummary("Disabled");
		} else if (key.equals("sipregister")) {
			mRegexpiry.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("interval")) {
			mUdpinterval.setSummary(sharedPreferences.getString(key, ""));
		} else if (key.equals("globalip")) {
			if (sharedPreferences.getBoolean(key, false))
				mGlobalip.setSummary("Enabled");
			else
				mGlobalip.setSummary("Disabled");
		} else if (key.equals("globalip3G")) {
			if (sharedPreferences.getBoolean(key, false))
				mGlobalip3G.setSummary("Enabled");
			else
				mGlobalip3G.setSummary("Disabled");
		} else if (key.equals("stun")) {
			if (sharedPreferences.getBoolean(key, false))
				mStun.setSummary("Enabled");
			else
				mStun.setSummary("Disabled");
		} else if (key.equals("stun3G")) {
			if (sharedPreferences.getBoolean(key, false))
				mStun3G.setSummary("Enabled");
			else
				mStun3G.setSummary("Disabled");
		} else if (key.equals("stunserver")) {
			mStunserver.setSummary(sharedPreferences.getString(key, ""));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent(SIPAccount.this, BackgroundEngine.class);
		// Binds through the application context with BIND_AUTO_CREATE, which creates the service
		// if it is not already running; onStop undoes the binding.
		getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onStop() {
		// Unbinding errors are swallowed, and result code 2 is set whether or not an unbind
		// happened.
		try {
			if (serviceBound) {
				getApplicationContext().unbindService(serviceConnection);
				serviceBound = false;
			}
		} catch (Exception err) {
		}

		setResult(2);
		super.onStop();

	}

}
