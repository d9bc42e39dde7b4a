/*
 * Works on the shared user settings object in three phases. onCreate copies each field into the
 * default SharedPreferences and builds the widgets from them. The widgets edit those values while
 * onSharedPreferenceChanged keeps their summaries current, and onBackPressed copies the values
 * back and has the bound background service save them. The service is bound in onStart and unbound
 * in onStop through one connection object. Ringtone, vibrate, log and Wi-Fi-awake items are
 * handled only when their string resource reads Yes. A gallery pick stores a small and a large PNG
 * of the chosen image in app-private files.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserPrefs extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
	/**
	 * Widgets looked up in onCreate; those behind a resource flag stay null when the flag is not
	 * Yes, which is why their summary updates check the same flag.
	 */
	RingtonePreference mRingtone;
	CheckBoxPreference mPlayringtone;
	CheckBoxPreference mVibrate;
	CheckBoxPreference mSiplog;
	CheckBoxPreference mContactimage;
	CheckBoxPreference mWifiawake;
	CheckBoxPreference mEcho;
	CheckBoxPreference mAllow3G;
	CheckBoxPreference mSingletouch;
	CheckBoxPreference autoStartPref;

	ListPreference mInputsource;
	ListPreference mPlayback;
	ListPreference mAudioMode;
	
	EditTextPreference mForward;
	/**
	 * onCreate writes this object's fields into SharedPreferences, and onBackPressed writes the
	 * edited values back into it.
	 */
	UserPrefsSettings settings;
	
	CheckBoxPreference integrateDialerPref;
	
	private static final String USER_TAG = "User Prefs screen";
	
	/**
	 * Request code that ties the gallery chooser in pickImage to its result in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 4531;
	
	private BroadcastReceiver mEndAppReceiver = new UserPrefsFinishReceiver(this);
	
	/**
	 * onStop unbinds only while this is true and then resets it.
	 */
	boolean mBound = false;

	/**
	 * onBackPressed calls this service to persist the copied-back settings.
	 */
	BackgroundEngine backgroundEngine;

	private void EndActivity() {
		finish();

	}

	/**
	 * Two passes over the same URI: the first reads only the image size, the second decodes pixels
	 * at a power-of-two reduction. The result keeps its shorter side at or above sizeRequired
	 * whenever the source already was.
	 */
	private Bitmap decodeSampledBitmap(Uri selectedImageUri, int sizeRequired)
			throws IOException {
		// First decode bounds
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImageUri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		// Calculate inSampleSize
		int maxsize = sizeRequired;
		int iImageHeight = options.outHeight;
		int iImageWidth = options.outWidth;
		int scale = 1;

		// Halves until one more halving would push a side below maxsize. For 3000x2000 and 64:
		// 1500x1000, 750x500, 375x250 and 187x125 give scale 16, then 125/2 is 62 < 64, so it
		// stops.
		while (true) {
			if ((iImageWidth / 2 < maxsize) || (iImageHeight / 2 < maxsize))
				break;
			iImageWidth /= 2;
			iImageHeight /= 2;
			scale *= 2;
		}

		// Decode bitmap with inSampleSize set
		BitmapFactory.Options outoptions = new BitmapFactory.Options();
		// scale is always a power of two, matching how inSampleSize is applied.
		outoptions.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImageUri);
		// The first decode consumed the earlier stream, so a fresh one is opened for this pass.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, outoptions);
		in.close();
		return bitmap;
	}

	/**
	 * Lets the user pick any image type; the chosen URI comes back to onActivityResult.
	 */
	public final void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				SELECT_PICTURE);
	}

	/**
	 * Reads the file path from the DATA column of the first row; managedQuery leaves the cursor's
	 * lifetime to the activity.
	 */
	public String getMediaPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// Processing result from Image gallery
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent selectedImageResultIntent) {
		super.onActivityResult(requestCode, resultCode,
				selectedImageResultIntent);

		// A cancelled pick or another request code leaves the stored images untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				try {
					Uri uri = selectedImageResultIntent.getData();

					SharedSettings.getInstance().getUserPrefs();

					ImageView image = (ImageView) findViewById(R.id.callImage);

					// 640 is the stored image and 64 the preview; each call opens the URI twice.
					Bitmap large = decodeSampledBitmap(uri, 640);

					Bitmap small = decodeSampledBitmap(uri, 64);

					// All persistent store..
					FileOutputStream out = this.openFileOutput("smallbitmap.png",
							Context.MODE_PRIVATE);
					// PNG is lossless, so the encoder ignores the quality value 90.
					small.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
					// Delete old file 
					File oldfile = this.getFileStreamPath("largebitmap.png");
					if (oldfile.exists()) {
						oldfile.delete();						
					}
				
					out = this.openFileOutput("largebitmap.png",
							Context.MODE_PRIVATE);
					large.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
					// Both files are written before the view is used, so a failing view lookup
					// still leaves the images saved.
					image.setImageBitmap(small);
				} catch (FileNotFoundException e) {
					// Errors are only logged; a failure partway can leave a new small file beside
					// an old or deleted large one.
					e.printStackTrace();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

		}
	}

	/**
	 * Keys match those written in onCreate. Flag-gated keys are copied only when their flag is
	 * Yes; otherwise the settings keep their prior values. Any exception is swallowed before
	 * super.onBackPressed, so the screen then stays open.
	 */
	@Override
	public void onBackPressed() {

		try {
			/*
			 * Copy the present settings back from the shared preferences
			 * and save them.
			 */
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			if (getString(R.string.use_ring_pref).equals("Yes")) {
				settings.ringtone = prefs.getString("ringtone_pref", "");
				// The true default applies only when the key is absent; onCreate writes every key.
				settings.playRingtone = prefs
						.getBoolean("playringtone", true);
				settings.vibrate = prefs.getBoolean("vibrate", false);
			}
			settings.echoCancellation = prefs.getBoolean("echo", false);
			settings.allow3G = prefs.getBoolean("use3g", false);
			if (getString(R.string.uselog).equals("Yes")) {
				settings.siplog = prefs.getBoolean("siplog", false);

			}
			if (getString(R.string.use_keepwifiawake_pref).equals("Yes")) {
				settings.awake = prefs.getBoolean("wifiawake", false);
			}
			settings.singletouch = prefs.getBoolean("singletouch", false);
			settings.inputSource = prefs.getString("inputsource", "");
			settings.playbackStream = prefs.getString("playbackstream", "");
			settings.audioMode = prefs.getString("audiomode", "");
			settings.contactImage = prefs.getBoolean("contactimage", false);
			settings.integrateDialer = prefs.getBoolean("integrateDialer", false);
			settings.autoStart = prefs.getBoolean("autoStart", false);
			
			// Must run before super.onBackPressed finishes the activity.
			backgroundEngine.saveAccountSettings();
			
			super.onBackPressed();
		} catch (Exception ex) {
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = SharedSettings.getInstance().getUserPrefs();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		/*
		 * ============= Setting all present settings to
		 * SharedPreference===============
		 */

		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first leaves only the keys below, so the in-memory settings are the single
		// source of the values shown.
		editor.clear();
		editor.putString("ringtone_pref", settings.ringtone);
		editor.putBoolean("playringtone", settings.playRingtone);
		editor.putBoolean("vibrate", settings.vibrate);
		editor.putBoolean("echo", settings.echoCancellation);
		editor.putBoolean("use3g", settings.allow3G);
		editor.putBoolean("siplog", settings.siplog);
		editor.putBoolean("wifiawake", settings.awake);
		editor.putBoolean("singletouch", settings.singletouch);
		editor.putBoolean("contactimage", settings.contactImage);
		editor.putString("inputsource", settings.inputSource);
		editor.putString("playbackstream", settings.playbackStream);
		editor.putString("audiomode", settings.audioMode);
		editor.putBoolean("integrateDialer", settings.integrateDialer);
		editor.putBoolean("autoStart", settings.autoStart);
		// Committed synchronously so the widgets created from XML next read these stored values
		// instead of their XML defaults.
		editor.commit();

		addPreferencesFromResource(R.xml.userpreferences);

		if (getString(R.string.uselog).equals("Yes")) {
			String key = "deletelog";
			Preference deletepref = findPreference(key);
			if (deletepref != null) {
				deletepref
						.setOnPreferenceClickListener(new UserPrefsClearLogClickListener(this));
			}
		}
		
		CallImagePreference callImagePreference = (CallImagePreference)findPreference("callimgpref");
		
		callImagePreference.setPrefs(this);
		
		mAllow3G = (CheckBoxPreference) findPreference("use3g");
		// Each summary starts from the stored value here; onSharedPreferenceChanged updates it
		// afterwards.
		if (prefs.getBoolean("use3g", false)) {
			mAllow3G.setSummary(getString(R.string.checkbox_enabled));
		} else {
			mAllow3G.setSummary(getString(R.string.checkbox_disabled));
		}
		
		if (getString(R.string.use_ring_pref).equals("Yes")) {
			mRingtone = (RingtonePreference) findPreference("ringtone_pref");
			Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// Falls back to the system default ringtone URI when the stored value is missing or
			// empty; no summary is set if that URI can't be resolved.
			String ringtone = prefs.getString("ringtone_pref",
					alert.toString());
			if (ringtone == null || ringtone.equals("")) {
				ringtone = alert.toString();
			}

			Ringtone defaultRingtone = RingtoneManager.getRingtone(this,
					Uri.parse(ringtone));
			if (defaultRingtone != null) {
				mRingtone.setSummary(defaultRingtone.getTitle(this));
			}

			mPlayringtone = (CheckBoxPreference) findPreference("playringtone");

			if (prefs.getBoolean("playringtone", false)) {
				mPlayringtone.setSummary(getString(R.string.checkbox_enabled));
			} else {
				mPlayringtone
						.setSummary(getString(R.string.checkbox_disabled));
			}

		}

		
		integrateDialerPref = (CheckBoxPreference) findPreference("integrateDialer");
		
		if (prefs.getBoolean("integrateDialer", false)) {
			integrateDialerPref.setSummary(getString(R.string.checkbox_enabled));
		} else {
			integrateDialerPref.setSummary(getString(R.string.checkbox_disabled));
		}
		
		autoStartPref = (CheckBoxPreference) findPreference("autoStart");
		
		if (prefs.getBoolean("autoStart", false)) {
			autoStartPref.setSummary(getString(R.string.checkbox_enabled));
		} else {
			autoStartPref.setSummary(getString(R.string.checkbox_disabled));
		}
		
		if (getString(R.string.uselog).equals("Yes")) {

			mSiplog = (CheckBoxPreference) findPreference("siplog");

			if (prefs.getBoolean("siplog", false)) {
				mSiplog.setSummary(getString(R.string.checkbox_enabled));

			} else {
				mSiplog.setSummary(getString(R.string.checkbox_disabled));
			}
		}

		if (getString(R.string.use_ring_pref).equals("Yes")) {
			mVibrate = (CheckBoxPreference) findPreference("vibrate");
			if (prefs.getBoolean("vibrate", false)) {
				mVibrate.setSummary(getString(R.string.checkbox_enabled));

			} else {
				mVibrate.setSummary(getString(R.string.checkbox_disabled));

			}
		}

		mContactimage = (CheckBoxPreference) findPreference("contactimage");
		if (prefs.getBoolean("contactimage", false)) {
			mContactimage.setSummary(getString(R.string.checkbox_enabled));

		} else {
			mContactimage.setSummary(getString(R.string.checkbox_disabled));

		}

		if (getString(R.string.use_keepwifiawake_pref).equals("Yes")) {

			mWifiawake = (CheckBoxPreference) findPreference("wifiawake");
			if (prefs.getBoolean("wifiawake", false)) {
				mWifiawake.setSummary(getString(R.string.checkbox_enabled));

			} else {
				mWifiawake.setSummary(getString(R.string.checkbox_disabled));

			}

		}

		mSingletouch = (CheckBoxPreference) findPreference("singletouch");

		if (prefs.getBoolean("singletouch", false)) {
			mSingletouch.setSummary(getString(R.string.checkbox_enabled));

		} else {
			mSingletouch.setSummary(getString(R.string.checkbox_disabled));

		}
		mEcho = (CheckBoxPreference) findPreference("echo");
		if (prefs.getBoolean("echo", false)) {
			mEcho.setSummary(getString(R.string.checkbox_enabled));

		} else {
			mEcho.setSummary(getString(R.string.checkbox_disabled));

		}

		mInputsource = (ListPreference) findPreference("inputsource");

		String inputsource = prefs.getString("inputsource", "");
		if (inputsource.equals("")) {
			// When no value is stored, index 4 of the entries is selected, and setValueIndex
			// stores it. The summary line then reads the new value. The change listener is only
			// registered in onResume, so this raises no callback.
			mInputsource.setValueIndex(4);
		}
		mInputsource.setSummary(prefs.getString("inputsource", ""));

		mPlayback = (ListPreference) findPreference("playbackstream");
		String playbackStream = prefs.getString("playbackstream", "");
		if (playbackStream.equals("")) {
			mPlayback.setValueIndex(0);
		}
		mPlayback.setSummary(prefs.getString("playbackstream", ""));

		mAudioMode = (ListPreference) findPreference("audiomode");
		String audiomode = prefs.getString("audiomode", "");
		if (audiomode.equals("")) {
			mAudioMode.setValueIndex(0);
		}
		mAudioMode.setSummary(prefs.getString("audiomode", ""));
	

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("co.jalrizo.corelib.ACTION_STOP_APP");
		registerReceiver(mEndAppReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		// Result code 2 is also set in onStop.
		setResult(2);
		unregisterReceiver(mEndAppReceiver);
		mEndAppReceiver = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Pairs with the registration in onResume, so summaries are not updated while the screen
		// is paused.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// onResume attaches this listener only to the ringtone preference, hence both casts. Any
		// URI that RingtoneManager cannot resolve shows as Silent. Returning true lets the new
		// value be stored.
		String stringValue = (String) newValue;
		RingtonePreference ringtonepref = (RingtonePreference) preference;
		Ringtone ringtone = RingtoneManager.getRingtone(this,
				Uri.parse(stringValue));

		if (ringtone != null) {
			ringtonepref.setSummary(ringtone.getTitle(this));
		} else {
			ringtonepref.setSummary("Silent");
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		if (getString(R.string.use_ring_pref).equals("Yes")) {
			RingtonePreference ringtonepref = (RingtonePreference) findPreference("ringtone_pref");
			ringtonepref.setOnPreferenceChangeListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Summaries here use literal text, unlike the string resources used in onCreate.
		if (key.equals("use3g")) {
			if (sharedPreferences.getBoolean("use3g", false)) {
				mAllow3G.setSummary("Enabled");
			} else {
				mAllow3G.setSummary("Disabled");
			}
		}

		else if (key.equals("playringtone")) {
			if (getString(R.string.use_ring_pref).equals("Yes")) {
				if (sharedPreferences.getBoolean("playringtone", false)) {
					mPlayringtone.setSummary("Enabled");

				} else {
					mPlayringtone.setSummary("Disabled");

				}
			}
		}
		
		
		else if (key.equals("autoStart")) {
			if (sharedPreferences.getBoolean("autoStart", false)
					) {
				autoStartPref.setSummary("Enabled");
			} else {
				autoStartPref.setSummary("Disabled");
			}
		}
		
		else if (key.equals("integrateDialer")) {
			// The summary is set before the component change, so it still updates when
			// setComponentEnabledSetting throws IllegalArgumentException, which is ignored.
			// DONT_KILL_APP keeps the process alive while the Start component is switched on or
			// off.
			try {
				PackageManager pm = getPackageManager();
				
				if (sharedPreferences.getBoolean("integrateDialer", false)
						) {
					integrateDialerPref.setSummary("Enabled");
					pm.setComponentEnabledSetting(new ComponentName(
							this, "co.jalrizo.corelib.Start"),
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
				} else {
					integrateDialerPref.setSummary("Disabled");
					pm.setComponentEnabledSetting(new ComponentName(this, "co.jalrizo.corelib.Start"),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				}
			} catch (IllegalArgumentException iax)
			{
			}
		}
		
		else if (key.equals("vibrate")) {
			if (getString(R.string.use_ring_pref).equals("Yes")) {
				if (sharedPreferences.getBoolean("vibrate", false)) {
					mVibrate.setSummary("Enabled");
				} else {
					mVibrate.setSummary("Disabled");
				}
			}
		} else if (key.equals("siplog")) {
			if (getString(R.string.uselog).equals("Yes")) {
				if (sharedPreferences.getBoolean("siplog", false)) {
					mSiplog.setSummary("Enabled");
				} else {
					mSiplog.setSummary("Disabled");
				}
			}
		}

		else if (key.equals("contactimage")) {
			if (sharedPreferences.getBoolean("contactimage", false)) {
				mContactimage.setSummary("Enabled");
			} else {
				mContactimage.setSummary("Disabled");
			}
		} else if (key.equals("wifiawake")) {
			if (getString(R.string.use_keepwifiawake_pref).equals("Yes")) {
				if (sharedPreferences.getBoolean("wifiawake", false)) {
					mWifiawake.setSummary("Enabled");

				} else {
					mWifiawake.setSummary("Disabled");

				}
			}
		} else if (key.equals("singletouch")) {
			if (sharedPreferences.getBoolean("singletouch", false)) {
				mSingletouch.setSummary("Enabled");
			} else {
				mSingletouch.setSummary("Disabled");
			}
		} else if (key.equals("echo")) {
			if (sharedPreferences.getBoolean("echo", false)) {
				mEcho.setSummary("Enabled");
			} else {
				mEcho.setSummary("Disabled");
			}
		} else if (key.equals("inputsource")) {
			// List summaries show the raw stored value, not its display entry.
			mInputsource.setSummary(sharedPreferences
					.getString("inputsource", ""));
		} else if (key.equals("playbackstream")) {
			mPlayback.setSummary(sharedPreferences.getString("playbackstream",
					""));
		} else if (key.equals("audiomode")) {
			mAudioMode
					.setSummary(sharedPreferences.getString("audiomode", ""));
		} 

	}

	/**
	 * The same connection instance must be passed to both bindService and unbindService.
	 */
	private ServiceConnection serviceConnection = new UserPrefsConnection(this);

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BackgroundEngine.class);
		// Bound through the application context, so onStop must unbind through that same context.
		getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onStop() {
		// Any exception while unbinding is ignored so that setResult and super.onStop still run.
		try {
			if (mBound) {
				getApplicationContext().unbindService(serviceConnection);
				mBound = false;
			}

		} catch (Exception ax) {
		}
		setResult(2);

		super.onStop();
	}
}
