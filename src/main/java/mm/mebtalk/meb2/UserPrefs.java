/*
 * Settings screen that copies the shared UserPrefsSettings object into the default
 * SharedPreferences on create, shows those values as preference rows with enabled/disabled or
 * raw-value summaries, and on the back key copies them back and saves them through the
 * BackgroundEngine. Some rows are used only when a resource string flag equals "Yes", and each
 * later step that touches them checks the same flag. onStart binds the engine service through the
 * connection object and onStop unbinds it when bound is set. The change listener is registered in
 * onResume and removed in onPause, so summaries update only while the screen is in front. A picked
 * call image is stored as two scaled PNG files in app storage.
 */
package mm.mebtalk.meb2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.widget.ImageView;

import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.SharedSettings;
import co.jalrizo.corelib.UserPrefsSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserPrefs extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

  CheckBoxPreference use3gPref;
  RingtonePreference ringtonePref;
  CheckBoxPreference playRingtonePref;
  CheckBoxPreference vibratePref;
  CheckBoxPreference echoPref;
  CheckBoxPreference wifiAwakePref;
  ListPreference inputSourcePref;
  ListPreference playbackStreamPref;
  ListPreference audioModePref;
  CheckBoxPreference contactImagePref;
  CheckBoxPreference sipLogPref;
  CheckBoxPreference integrateDialerPref;
  CheckBoxPreference autoStartPref;
  /**
   * Shared settings object: onCreate reads it into the preference store and onBackPressed writes
   * the edited values back into it.
   */
  UserPrefsSettings settings;
  /**
   * Never assigned in this class; onBackPressed calls saveAccountSettings on it.
   */
  BackgroundEngine engine;
  /**
   * Only ever reset to false here; onStop unbinds only while it is true.
   */
  boolean bound = false;
  /**
   * Registered in onCreate for the ACTION_STOP_APP broadcast, then unregistered and nulled in
   * onDestroy.
   */
  private BroadcastReceiver receiver = new UserPrefsReceiver(this);

  /**
   * Bound and unbound on the application context in onStart and onStop, so the same context does
   * both calls.
   */
  private ServiceConnection connection = new UserPrefsServiceConnection(this);

  /**
   * Returns the image at uri decoded at a power-of-two sample size, chosen so that both sides stay
   * at least reqSize. The stream is opened twice: the first pass reads only the bounds, the second
   * does the real decode.
   */
  private Bitmap decodeSampledBitmap(Uri uri, int reqSize)
      throws IOException {
    // First decode with inJustDecodeBounds=true to check dimensions
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds-only decode fills outWidth and outHeight without allocating pixels; if the image
    // can't be read they are -1, the loop below is skipped and the sample size stays 1.
    options.inJustDecodeBounds = true;
    InputStream in = getContentResolver().openInputStream(uri);
    BitmapFactory.decodeStream(in, null, options);
    in.close();

    // Calculate inSampleSize
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    // Halves while both halves still reach reqSize. For a 3000x2000 image: with 640 it stops at
    // sample 2 (1500x1000), because the next half has height 500; with 64 it stops at sample 16
    // (187x125), because the next half has height 62.
    while ((width / 2) >= reqSize && (height / 2) >= reqSize) {
      height /= 2;
      width /= 2;
      inSampleSize *= 2;
    }

    // Decode bitmap with inSampleSize set
    options = new BitmapFactory.Options();
    // Fresh options so inJustDecodeBounds is back to false and real pixels are returned.
    options.inSampleSize = inSampleSize;
    in = getContentResolver().openInputStream(uri);
    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
    in.close();
    return bitmap;
  }

  /**
   * Opens a chooser for any image type; the result arrives in onActivityResult under request code
   * 4531, which must match the check there.
   */
  public final void pickImage() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4531);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled picks and other request codes leave the stored images untouched.
    if (resultCode == RESULT_OK && requestCode == 4531) {
      try {
        Uri pickedImage = data.getData();
        SharedSettings.getInstance().getUserPrefs();

        final ImageView image = (ImageView) findViewById(R.id.callImage);
        // Both sizes are decoded from the same uri before any file is written, so a failed decode
        // writes nothing.
        Bitmap bitmap = decodeSampledBitmap(pickedImage, 640);
        Bitmap icon = decodeSampledBitmap(pickedImage, 64);

        // Mode 0 is private mode, which replaces any earlier file of that name.
        FileOutputStream stream1 = openFileOutput("smallbitmap.png", 0);

        // PNG is lossless, so the quality argument of 90 has no effect.
        icon.compress(Bitmap.CompressFormat.PNG, 90, stream1);
        stream1.close();

        File dfile = getFileStreamPath("largebitmap.png");
        if (dfile.exists()) {
          dfile.delete();
        }
        FileOutputStream stream2 = openFileOutput("largebitmap.png", 0);
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream2);
        stream2.close();
        // The preview shows the small icon, not the large image.
        image.setImageBitmap(icon);

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copies the edited preference values back into settings and saves them through the engine. Rows
   * gated by a resource flag are copied only when that flag is "Yes", so otherwise settings keep
   * their earlier values. super.onBackPressed is the last step inside the try, so any earlier
   * exception, for example while engine is still null, is swallowed and the screen stays open.
   */
  @Override
  public void onBackPressed() {
    try {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
      if (getString(R.string.use_ring_pref).equals("Yes")) {
        settings.ringtone = sp.getString("ringtone_pref", "");
        settings.playRingtone = sp.getBoolean("playringtone", true);
        settings.vibrate = sp.getBoolean("vibrate", false);
      }
      settings.echoCancellation = sp.getBoolean("echo", false);
      settings.allow3G = sp.getBoolean("use3g", false);
      if (getString(R.string.uselog).equals("Yes")) {
        settings.siplog = sp.getBoolean("siplog", false);
      }
      if (getString(R.string.use_keepwifiawake_pref).equals("Yes")) {
        settings.awake = sp.getBoolean("wifiawake", false);
      }
      settings.inputSource = sp.getString("inputsource", "");
      settings.playbackStream = sp.getString("playbackstream", "");
      settings.audioMode = sp.getString("audiomode", "");
      settings.contactImage = sp.getBoolean("contactimage", false);
      settings.integrateDialer = sp.getBoolean("integrateDialer", false);
      settings.autoStart = sp.getBoolean("autoStart", false);
      engine.saveAccountSettings();
      super.onBackPressed();
    } catch (Exception e) {
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    settings = SharedSettings.getInstance().getUserPrefs();
    SharedPreferences settingsPrefs =
        PreferenceManager.getDefaultSharedPreferences(this);
    // Mirror the stored settings into the default preferences shown on screen
    SharedPreferences.Editor edit = settingsPrefs.edit();
    // Clearing first drops any keys that are not written below, so the screen shows exactly the
    // stored settings.
    edit.clear();
    edit.putString("ringtone_pref", settings.ringtone);
    edit.putBoolean("playringtone", settings.playRingtone);
    edit.putBoolean("vibrate", settings.vibrate);
    edit.putBoolean("echo", settings.echoCancellation);
    edit.putBoolean("use3g", settings.allow3G);
    edit.putBoolean("siplog", settings.siplog);
    edit.putBoolean("wifiawake", settings.awake);
    edit.putBoolean("contactimage", settings.contactImage);
    edit.putString("inputsource", settings.inputSource);
    edit.putString("playbackstream", settings.playbackStream);
    edit.putString("audiomode", settings.audioMode);
    edit.putBoolean("integrateDialer", settings.integrateDialer);
    edit.putBoolean("autoStart", settings.autoStart);
    // Committed synchronously before the XML is inflated, so the preference rows load these
    // values.
    edit.commit();

    addPreferencesFromResource(R.xml.userpreferences);
    // single touch is the brand's own setting (singletouch_enable)
    ((PreferenceGroup) findPreference("misc")).removePreference(findPreference("singletouch"));
    // The delete-log action exists only when logging is enabled.
    if (getString(R.string.uselog).equals("Yes")) {
      findPreference("deletelog").setOnPreferenceClickListener(
          new SiplogDeleteListener(this));
    }

    ((CallImagePreference) findPreference("callimgpref")).setUserPrefs(this);

    // Each checkbox row gets its enabled/disabled summary from the values just committed;
    // onSharedPreferenceChanged keeps it current afterwards.
    use3gPref = (CheckBoxPreference) findPreference("use3g");
    if (settingsPrefs.getBoolean("use3g", false)) {
      use3gPref.setSummary(getString(R.string.checkbox_enabled));
    } else {
      use3gPref.setSummary(getString(R.string.checkbox_disabled));
    }
    if (getString(R.string.use_ring_pref).equals("Yes")) {
      ringtonePref = (RingtonePreference) findPreference("ringtone_pref");
      Uri defRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
      String uriString = settingsPrefs.getString("ringtone_pref", defRingtone.toString());
      // An empty stored ringtone falls back to the default ringtone URI for the summary only; the
      // stored value is not changed.
      if (uriString == null || uriString.equals("")) {
        uriString = defRingtone.toString();
      }
      Ringtone ringtone = RingtoneManager.getRingtone(this,
          Uri.parse(uriString));
      // When no ringtone can be resolved, the summary keeps whatever the XML gave it.
      if (ringtone != null) {
        ringtonePref.setSummary(ringtone.getTitle(this));
      }
      playRingtonePref = (CheckBoxPreference) findPreference("playringtone");
      if (settingsPrefs.getBoolean("playringtone", false)) {
        playRingtonePref.setSummary(getString(R.string.checkbox_enabled));
      } else {
        playRingtonePref.setSummary(getString(R.string.checkbox_disabled));
      }
    }
    integrateDialerPref = (CheckBoxPreference) findPreference("integrateDialer");
    if (settingsPrefs.getBoolean("integrateDialer", false)) {
      integrateDialerPref.setSummary(getString(R.string.checkbox_enabled));
    } else {
      integrateDialerPref.setSummary(getString(R.string.checkbox_disabled));
    }
    autoStartPref = (CheckBoxPreference) findPreference("autoStart");
    if (settingsPrefs.getBoolean("autoStart", false)) {
      autoStartPref.setSummary(getString(R.string.checkbox_enabled));
    } else {
      autoStartPref.setSummary(getString(R.string.checkbox_disabled));
    }
    if (getString(R.string.uselog).equals("Yes")) {
      sipLogPref = (CheckBoxPreference) findPreference("siplog");
      if (settingsPrefs.getBoolean("siplog", false)) {
        sipLogPref.setSummary(getString(R.string.checkbox_enabled));
      } else {
        sipLogPref.setSummary(getString(R.string.checkbox_disabled));
      }
    }
    if (getString(R.string.use_ring_pref).equals("Yes")) {
      vibratePref = (CheckBoxPreference) findPreference("vibrate");
      if (settingsPrefs.getBoolean("vibrate", false)) {
        vibratePref.setSummary(getString(R.string.checkbox_enabled));
      } else {
        vibratePref.setSummary(getString(R.string.checkbox_disabled));
      }
    }
    contactImagePref = (CheckBoxPreference) findPreference("contactimage");
    if (settingsPrefs.getBoolean("contactimage", false)) {
      contactImagePref.setSummary(getString(R.string.checkbox_enabled));
    } else {
      contactImagePref.setSummary(getString(R.string.checkbox_disabled));
    }
    if (getString(R.string.use_keepwifiawake_pref).equals("Yes")) {
      wifiAwakePref = (CheckBoxPreference) findPreference("wifiawake");
      if (settingsPrefs.getBoolean("wifiawake", false)) {
        wifiAwakePref.setSummary(getString(R.string.checkbox_enabled));
      } else {
        wifiAwakePref.setSummary(getString(R.string.checkbox_disabled));
      }
    }
    echoPref = (CheckBoxPreference) findPreference("echo");
    if (settingsPrefs.getBoolean("echo", false)) {
      echoPref.setSummary(getString(R.string.checkbox_enabled));
    } else {
      echoPref.setSummary(getString(R.string.checkbox_disabled));
    }
    inputSourcePref = (ListPreference) findPreference("inputsource");
    // For an empty value, entry index 4 is selected. setValueIndex persists the entry's value, so
    // the summary read on the next line already shows it; the change listener is not registered
    // until onResume.
    if (settingsPrefs.getString("inputsource", "").equals("")) {
      inputSourcePref.setValueIndex(4);
    }
    // List summaries show the stored value itself, not the entry label.
    inputSourcePref.setSummary(settingsPrefs.getString("inputsource", ""));
    playbackStreamPref =
        (ListPreference) findPreference("playbackstream");
    if (settingsPrefs.getString("playbackstream", "").equals("")) {
      playbackStreamPref.setValueIndex(0);
    }
    playbackStreamPref.setSummary(settingsPrefs.getString("playbackstream", ""));
    audioModePref = (ListPreference) findPreference("audiomode");
    if (settingsPrefs.getString("audiomode", "").equals("")) {
      audioModePref.setValueIndex(0);
    }
    audioModePref.setSummary(settingsPrefs.getString("audiomode", ""));
    IntentFilter filter = new IntentFilter();
    filter.addAction("co.jalrizo.corelib.ACTION_STOP_APP");
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(receiver, filter);
  }

  @Override
  protected void onDestroy() {
    // Result code 2 is also set in onStop, so the caller gets it however the screen closes.
    setResult(2);
    unregisterReceiver(receiver);
    receiver = null;
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    SharedPreferences sharedPref =
        PreferenceManager.getDefaultSharedPreferences(this);
    // Pairs with the registration in onResume.
    sharedPref.unregisterOnSharedPreferenceChangeListener(this);

  }

  /**
   * Attached only to the ringtone row in onResume, so the cast always targets a
   * RingtonePreference. The summary shows the ringtone title, or "Silent" when no ringtone
   * resolves for the chosen URI, and returning true lets the new value be stored.
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    RingtonePreference ringtonePreference = (RingtonePreference) preference;
    Uri uri = Uri.parse((String) newValue);
    Ringtone ringtone = RingtoneManager.getRingtone(this,
        uri);
    if (ringtone != null) {
      ringtonePreference.setSummary(ringtone.getTitle(this));
    } else // if no ringtone then set as silence
    {
      ringtonePreference.setSummary("Silent");
    }
    return true;
  }


  @Override
  public void onResume() {
    super.onResume();

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    sharedPref.registerOnSharedPreferenceChangeListener(this);
    // Ringtone changes are not seen by the shared-preference branch below, so the ringtone row
    // gets its own change listener.
    if (getString(R.string.use_ring_pref).equals("Yes")) {
      ((RingtonePreference) findPreference("ringtone_pref")).setOnPreferenceChangeListener(this);
    }
  }

  /**
   * Refreshes the summary of the row whose key changed, using literal "Enabled"/"Disabled" rather
   * than the string resources used in onCreate. Rows gated by a flag leave their fields null when
   * the flag is off, so those branches check the flag again before touching them.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                        String key) {

    if (key.equals("use3g")) {
      if (sharedPreferences.getBoolean("use3g", false)) {
        use3gPref.setSummary("Enabled");
      } else {
        use3gPref.setSummary("Disabled");
      }
    } else if (key.equals("playringtone")) {
      if (getString(R.string.use_ring_pref).equals("Yes")) {
        if (sharedPreferences.getBoolean("playringtone", false)) {
          playRingtonePref.setSummary("Enabled");
        } else {
          playRingtonePref.setSummary("Disabled");
        }
      }
    } else if (key.equals("autoStart")) {
      if (sharedPreferences.getBoolean("autoStart", false)) {
        autoStartPref.setSummary("Enabled");
      } else {
        autoStartPref.setSummary("Disabled");
      }
    } else if (key.equals("integrateDialer")) {
      // Turning the dialer option on or off also enables or disables the co.jalrizo.corelib.Start
      // component in this package, without killing the app. setComponentEnabledSetting throws
      // IllegalArgumentException when that component is not declared, and the exception is
      // ignored, so only the summary changes.
      try {
        PackageManager pm = getPackageManager();
        if (sharedPreferences.getBoolean("integrateDialer", false)) {
          integrateDialerPref.setSummary("Enabled");
          pm.setComponentEnabledSetting(
              new ComponentName(this, "co.jalrizo.corelib.Start"),
              PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
              PackageManager.DONT_KILL_APP);
        } else {
          integrateDialerPref.setSummary("Disabled");
          pm.setComponentEnabledSetting(
              new ComponentName(this, "co.jalrizo.corelib.Start"),
              PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
              PackageManager.DONT_KILL_APP);
        }
      } catch (IllegalArgumentException e) {
      }
    } else if (key.equals("vibrate")) {
      if (getString(R.string.use_ring_pref).equals("Yes")) {
        if (sharedPreferences.getBoolean("vibrate", false)) {
          vibratePref.setSummary("Enabled");
        } else {
          vibratePref.setSummary("Disabled");
        }
      }
    } else if (key.equals("siplog")) {
      if (getString(R.string.uselog).equals("Yes")) {
        if (sharedPreferences.getBoolean("siplog", false)) {
          sipLogPref.setSummary("Enabled");
        } else {
          sipLogPref.setSummary("Disabled");
        }
      }
    } else if (key.equals("contactimage")) {
      if (sharedPreferences.getBoolean("contactimage", false)) {
        contactImagePref.setSummary("Enabled");
      } else {
        contactImagePref.setSummary("Disabled");
      }
    } else if (key.equals("wifiawake")) {
      if (getString(R.string.use_keepwifiawake_pref).equals("Yes")) {
        if (sharedPreferences.getBoolean("wifiawake", false)) {
          wifiAwakePref.setSummary("Enabled");
        } else {
          wifiAwakePref.setSummary("Disabled");
        }
      }
    } else if (key.equals("echo")) {
      if (sharedPreferences.getBoolean("echo", false)) {
        echoPref.setSummary("Enabled");
      } else {
        echoPref.setSummary("Disabled");
      }
    } else if (key.equals("inputsource")) {
      // Only the text summary changes here; onBackPressed copies the value into settings.
      inputSourcePref.setSummary(sharedPreferences.getString("inputsource", ""));
    } else if (key.equals("playbackstream")) {
      playbackStreamPref.setSummary(sharedPreferences.getString("playbackstream", ""));
    } else if (key.equals("audiomode")) {
      audioModePref.setSummary(sharedPreferences.getString("audiomode", ""));
    }
  }


  /**
   * BIND_AUTO_CREATE starts the engine service if it is not running; the binding is made on the
   * application context, so onStop must unbind on that same context.
   */
  @Override
  protected void onStart() {
    super.onStart();
    Context context = this;
    Intent intent = new Intent(this, BackgroundEngine.class);
    context.getApplicationContext().bindService(intent, connection,
        Context.BIND_AUTO_CREATE);
  }


  @Override
  protected void onStop() {
    try {
      // Unbinds only while bound is set and then clears it; any exception from unbinding is
      // ignored.
      if (bound) {
        Context context = this;
        context.getApplicationContext().unbindService(connection);
        bound = false;
      }
    } catch (Exception e) {
    }
    setResult(2);
    super.onStop();
  }
}
