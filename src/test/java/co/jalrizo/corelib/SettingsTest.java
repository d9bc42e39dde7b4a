/*
 * Robolectric tests of the tabs screen, the splash, the settings list, the preference screens,
 * help and exit, each started with its engine. Several check both the branded screens in
 * mm.mebtalk.meb2 and the core ones in this package. change() drives a whole preference screen,
 * leaves it, restarts the engine and returns the preferences it reloads. Its two tests differ only
 * in the screen class and the expected singletouch value. exit() likewise serves three tabs.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import host.ContactsProvider;
import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static int fragmentsShown(Activity tabs) {
		// One child means exactly one tab's content is attached.
		return ((ViewGroup) tabs.findViewById(R.id.fragment_container)).getChildCount();
	}

	@Test
	public void theTabsSwitchAndTheChosenOneSurvivesRecreation() throws Exception {
		ContactsProvider.install();
		Host.storeAccount("alice", "secret", "localhost");
		Host.launch();
		ActivityController<SessionTalkActivity> controller = Robolectric.buildActivity(SessionTalkActivity.class)
				.setup();
		SessionTalkActivity tabs = controller.get();
		// Each of the five tabs must replace, not add to, the content shown.
		for (int tab = 0; tab < 5; tab++) {
			tabs.getSupportActionBar().setSelectedNavigationItem(tab);
			Host.run(50);
			assertEquals(1, fragmentsShown(tabs));
		}
		tabs.getSupportActionBar().setSelectedNavigationItem(3);
		Host.run(50);
		// Recreating the activity must bring back tab 3 with a single fragment, not a second copy.
		tabs = controller.recreate().get();
		Host.run(100);
		assertEquals(3, tabs.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(1, fragmentsShown(tabs));
		// Tab 4 is chosen without running the main thread before recreation, so the switch is
		// still pending when the activity is rebuilt.
		tabs.getSupportActionBar().setSelectedNavigationItem(4);
		tabs = controller.recreate().get();
		Host.run(100);
		assertEquals(1, fragmentsShown(tabs));
		tabs.getSupportActionBar().setSelectedNavigationItem(0);
		Host.run(50);
		assertEquals(1, fragmentsShown(tabs));
	}

	@Test
	public void theSplashShowsOnTheFirstLaunchOnly() throws Exception {
		Host.launch();
		Activity splash = Host.start(mm.mebtalk.meb2.SplashActivity.class, null);
		// launch() has already passed through the splash once, so a second splash finishes at once
		// and hands over to the tabs.
		assertTrue(splash.isFinishing());
		assertTrue(Host.follow() instanceof SessionTalkActivity);
	}

	@Test
	public void theSettingsRowsOpenAccountsPreferencesHelpAndAbout() throws Exception {
		Activity tabs = Host.launch();
		// With no stored account, the tabs ask for the login screen next, as StartTest shows.
		// Starting it here keeps it from being taken for a settings row's screen.
		Host.follow();
		((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(4);
		Host.run(50);
		ListView rows = (ListView) tabs.findViewById(R.id.settingslist);
		assertEquals(R.drawable.prefs_icon, AccountsTest.drawable(Host.row(rows, 1), R.id.settings_icon));
		// The tabs' settings rows open the branded subclasses, except About, which both lists
		// share.
		Class<?>[] branded = { mm.mebtalk.meb2.SipAccountsList.class, mm.mebtalk.meb2.UserPrefs.class,
				mm.mebtalk.meb2.Help.class, About.class };
		for (int row = 0; row < 4; row++) {
			Host.click(rows, row);
			assertEquals(branded[row], Host.follow().getClass());
		}

		// The same four rows of the core Settings screen open this package's classes.
		Activity settings = Host.start(Settings.class, null);
		rows = (ListView) settings.findViewById(R.id.settingslist);
		Class<?>[] core = { SipAccountsList.class, UserPrefs.class, Help.class, About.class };
		for (int row = 0; row < 4; row++) {
			Host.click(rows, row);
			assertEquals(core[row], Host.follow().getClass());
		}
	}

	/**
	 * Goes through the preference, which stores the value, without calling its change listener. A
	 * missing key or another preference type throws.
	 */
	static void check(PreferenceActivity prefs, String key, boolean on) {
		((CheckBoxPreference) prefs.findPreference(key)).setChecked(on);
	}

	static void choose(PreferenceActivity prefs, String key, String value) {
		((ListPreference) prefs.findPreference(key)).setValue(value);
	}

	static File siplog() throws Exception {
		// A file at this path gives deletelog something to remove. The parent is made first since
		// it need not exist.
		File log = new File("/sdcard/siplog.txt");
		log.getParentFile().mkdirs();
		log.createNewFile();
		return log;
	}

	/** Changes every preference of the screen, goes back, and restarts the engine. */
	static UserPrefsSettings change(Class<? extends PreferenceActivity> screen) throws Exception {
		Host.launch();
		// Kept so the end can check that leaving the screen does not replace the in-memory
		// preferences object.
		UserPrefsSettings before = SharedSettings.getInstance().getUserPrefs();
		PreferenceActivity prefs = (PreferenceActivity) Host.start(screen, null);
		Host.run(100);
		// Defaults before any change: ringtone on, audio mode AUTO_DETECT, input MIC.
		assertTrue(((CheckBoxPreference) prefs.findPreference("playringtone")).isChecked());
		assertEquals("AUTO_DETECT", ((ListPreference) prefs.findPreference("audiomode")).getValue());
		assertEquals("MIC", ((ListPreference) prefs.findPreference("inputsource")).getValue());

		File log = siplog();
		CallsTest.tapPreference(prefs, "deletelog");
		assertFalse(log.exists());
		// Removes the directory siplog() made, which is empty once the log is gone.
		log.getParentFile().delete();

		// The ringtone is written with commit, so it is on disk before the engine reloads the
		// preferences.
		prefs.findPreference("ringtone_pref").getSharedPreferences().edit().putString("ringtone_pref", "content://bell")
				.commit();
		check(prefs, "playringtone", false);
		check(prefs, "vibrate", true);
		check(prefs, "echo", false);
		check(prefs, "use3g", false);
		check(prefs, "wifiawake", false);
		check(prefs, "contactimage", true);
		check(prefs, "autoStart", false);
		CheckBoxPreference singleTouch = (CheckBoxPreference) prefs.findPreference("singletouch");
		// Only the core screen offers singletouch. The branded one leaves it out, so its result
		// keeps false.
		assertEquals(screen == UserPrefs.class, singleTouch != null); // the brand sets its own single touch
		if (singleTouch != null) {
			singleTouch.setChecked(true);
		}
		choose(prefs, "inputsource", "VOICE_CALL");
		choose(prefs, "playbackstream", "MUSIC");
		choose(prefs, "audiomode", "MODE_IN_CALL");
		prefs.onBackPressed();
		assertTrue(prefs.isFinishing());
		assertTrue(before == SharedSettings.getInstance().getUserPrefs());
		// Nulling the in-memory preferences makes the restarted engine load them from what the
		// screen saved, so each assertion below checks one stored key.
		SharedSettings.getInstance().setUserPrefs(null);
		Host.startEngine();
		UserPrefsSettings after = SharedSettings.getInstance().getUserPrefs();
		assertEquals("content://bell", after.ringtone);
		assertFalse(after.playRingtone);
		assertTrue(after.vibrate);
		assertFalse(after.echoCancellation);
		assertFalse(after.allow3G);
		assertFalse(after.awake);
		assertTrue(after.contactImage);
		assertFalse(after.autoStart);
		assertEquals("VOICE_CALL", after.inputSource);
		assertEquals("MUSIC", after.playbackStream);
		assertEquals("MODE_IN_CALL", after.audioMode);
		return after;
	}

	@Test
	public void theBrandedPreferencesAreKeptAndTheSipLogDeleted() throws Exception {
		assertFalse(change(mm.mebtalk.meb2.UserPrefs.class).singletouch);
	}

	@Test
	public void theCorePreferencesAreKeptWithSingleTouchAndTheSipLogDeleted() throws Exception {
		assertTrue(change(UserPrefs.class).singletouch);
	}

	@Test
	public void aPickedCallImageIsShownInThePreferenceAndOnTheCallScreen() throws Exception {
		Activity tabs = CallsTest.tabs();
		PreferenceActivity prefs = (PreferenceActivity) Host.start(mm.mebtalk.meb2.UserPrefs.class, null);
		CallsTest.tapPreference(prefs, "callimgpref");
		Intent pick = shadowOf(prefs).getNextStartedActivity();
		// The image pick goes out as a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		Uri image = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 800 by 800 PNG built in memory is served for the picked URI, so the screen reads real
		// image data.
		Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(Host.app().getContentResolver()).registerInputStreamSupplier(image,
				() -> new ByteArrayInputStream(png.toByteArray()));
		// The list is laid out before the result arrives, so the row holding R.id.callImage is on
		// screen when the result is handled.
		prefs.getListView().measure(0, 0);
		prefs.getListView().layout(0, 0, 480, 4000);
		shadowOf(prefs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(((ImageView) prefs.findViewById(R.id.callImage)).getDrawable() instanceof BitmapDrawable);
		assertTrue(prefs.getFileStreamPath("smallbitmap.png").exists());
		assertTrue(prefs.getFileStreamPath("largebitmap.png").exists());
		// A row built fresh, with no view to reuse, must also show the image.
		View row = ((co.jalrizo.corelib.CallImagePreference) prefs.findPreference("callimgpref")).getView(null,
				new ListView(prefs));
		assertTrue(((ImageView) row.findViewById(R.id.callImage)).getDrawable() instanceof BitmapDrawable);

		// A call dialled afterwards shows a bitmap as its photo.
		Activity screen = CallsTest.dial(tabs, "100");
		assertTrue(((ImageView) screen.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void helpOpensFromTheMenusAndListsTheTopics() throws Exception {
		ContactsProvider.install();
		Activity tabs = Host.launch();
		Host.follow();
		// The dialler, contacts and favorites tabs each carry the help menu.
		for (int tab : new int[] { 0, 2, 3 }) {
			((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(tab);
			Host.run(50);
			assertTrue(Host.clickMenu(tabs, R.id.help_menu));
			Activity help = Host.follow();
			assertTrue(help instanceof mm.mebtalk.meb2.Help);
			ListView topics = (ListView) help.findViewById(R.id.tutorialslist);
			assertEquals(4, topics.getAdapter().getCount());
			assertEquals("Dial rules", ((TextView) Host.row(topics, 3)).getText().toString());
			// The branded tutorial texts: each of the four topics must show its own text in a
			// dialog.
			String[] texts = help.getResources().getStringArray(mm.mebtalk.meb2.R.array.tutorial_texts);
			for (int topic = 0; topic < 4; topic++) {
				Host.click(topics, topic);
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(texts[topic], shadowOf(shown).getMessage().toString());
				shown.dismiss();
			}
		}
		ListView topics = (ListView) Host.start(Help.class, null).findViewById(R.id.tutorialslist);
		assertEquals("Adding an account", ((TextView) Host.row(topics, 0)).getText().toString());
	}

	/** Exit from a tab's menu: the accounts unregister, the screens close, the engine stops. */
	static void exit(int tab) throws Exception {
		ContactsProvider.install();
		Host.storeAccount("alice", "secret", "localhost");
		final Activity tabs = Host.launch();
		// Exit is only tried once the account is registered, so unregistering has something to do.
		assertTrue(Host.waitFor(() -> "Registered".equals(AccountsTest.text(tabs, R.id.regstate)), 10));
		// A second open screen, which exit must close too.
		final Activity about = Host.start(About.class, null);
		((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(tab);
		Host.run(50);
		assertTrue(Host.clickMenu(tabs, R.id.exit_menu));
		// All three conditions are polled together for up to 10 seconds while the engine's thread
		// works.
		assertTrue(Host.waitFor(() -> shadowOf(Host.engine()).isStoppedBySelf() && tabs.isFinishing()
				&& about.isFinishing(), 10));
		assertTrue(Host.engine().getRegistrationControl().areAllUnregistered());
		assertTrue(Host.engine().getRegistrationControl().profileStates.get(0) instanceof EndedState);
		assertTrue(tabs.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitFromTheDiallerMenuStopsTheApp() throws Exception {
		exit(0);
	}

	@Test
	public void exitFromTheContactsMenuStopsTheApp() throws Exception {
		exit(2);
	}

	@Test
	public void exitFromTheFavoritesMenuStopsTheApp() throws Exception {
		exit(3);
	}
}
