/*
 * Robolectric tests of account handling driven through the app's own screens. They cover first
 * sign-in, the account lists, editing, deleting, choosing the account for calls, the registration
 * state per account, network loss, voicemail notification and start at boot. Each test stores
 * accounts with Host.storeAccount, starts the app with Host.launch and follows the activities it
 * opens. Assertions read SharedSettings, the profiles persisted in the settings database,
 * on-screen text and the notification text. Registration state is polled with waitFor rather than
 * read once.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import host.Host;
import host.RemoteParty;

import java.util.ArrayList;

import mm.mebtalk.meb2.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Returns null when the view is absent, so comparing it with an expected string gives false
	 * instead of throwing.
	 */
	static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	/**
	 * Compares icons by the resource id their drawable was created from.
	 */
	static int drawable(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads what was persisted to the settings database, not the in-memory profiles, to prove that
	 * a change was saved.
	 */
	static ArrayList<Profile> stored() {
		SettingsStore store = new SettingsStore(Host.app());
		store.openReadableDatabase();
		ArrayList<Profile> profiles = (ArrayList<Profile>) store.loadSip();
		store.close();
		return profiles;
	}

	/**
	 * Polls the regstate label until it equals state. Returns false if waitFor gives up first.
	 */
	static boolean waitState(final Activity tabs, final String state) throws Exception {
		return Host.waitFor(() -> state.equals(text(tabs, R.id.regstate)), 10);
	}

	/**
	 * Selects a tab in the action bar, then lets queued work run.
	 */
	static void tab(Activity tabs, int index) throws Exception {
		((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(index);
		Host.run(100);
	}

	/**
	 * Sets an EditTextPreference's text by its key, as if the user had edited it.
	 */
	static void set(Activity prefs, String key, String value) {
		((EditTextPreference) ((PreferenceActivity) prefs).findPreference(key)).setText(value);
	}

	@Test
	public void theFirstAccountIsEnteredAtLoginAndRegisters() throws Exception {
		Host.launch();
		Intent shown = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), shown.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, shown).create().start().resume().get();
		((EditText) login.findViewById(mm.mebtalk.meb2.R.id.login_username)).setText("carol");
		login.findViewById(mm.mebtalk.meb2.R.id.login_button).performClick();
		assertEquals("User name, password and server are all needed.", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedSettings.getInstance().getProfiles().isEmpty());

		((EditText) login.findViewById(mm.mebtalk.meb2.R.id.login_password)).setText("pw");
		((EditText) login.findViewById(mm.mebtalk.meb2.R.id.login_server)).setText("localhost");
		// This click comes before the engine service is bound, so LoginActivity ignores it. After
		// Host.run the same click stores the account and finishes the login.
		login.findViewById(mm.mebtalk.meb2.R.id.login_button).performClick();
		assertTrue(SharedSettings.getInstance().getProfiles().isEmpty());
		Host.run(100);
		login.findViewById(mm.mebtalk.meb2.R.id.login_button).performClick();
		assertTrue(login.isFinishing());
		assertEquals("localhost", stored().get(0).Domain);
		Activity tabs = Host.follow();
		assertTrue(waitState(tabs, "Registered"));
		// LoginActivity uses the user name as the account name.
		assertEquals("carol", text(tabs, R.id.sipaccount));
		Host.engine().getRegistrationControl().ProcessEventQueue();
	}

	@Test
	public void theAccountsListShowsTheAccountAndAllowsOnlyOne() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Activity tabs = Host.launch();
		tab(tabs, 4);
		Host.click((ListView) tabs.findViewById(R.id.settingslist), 0);
		Activity list = Host.follow();
		assertTrue(list instanceof mm.mebtalk.meb2.SipAccountsList);
		Host.run(100);
		View row = Host.row((ListView) list.findViewById(R.id.sipaccountslist), 0);
		assertEquals("alice", ((TextView) row.findViewById(R.id.sipdetail_name)).getText().toString());
		assertEquals(R.drawable.greentick, drawable(row, R.id.activeaccount));

		assertTrue(Host.clickMenu(list, R.id.add_account_menu));
		assertEquals(list.getString(R.string.one_account_only), ShadowToast.getTextOfLatestToast());
		assertNull(Host.follow());

		((mm.mebtalk.meb2.SipAccountsList) list).sipdetailClick(row.findViewById(android.R.id.edit));
		assertTrue(Host.follow() instanceof mm.mebtalk.meb2.SIPAccount);
		assertSame(SharedSettings.getInstance().getProfiles().get(0), mm.mebtalk.meb2.SIPAccount.selectedProfile);
	}

	@Test
	public void withoutAccountAddOpensTheLogin() throws Exception {
		Host.launch();
		Activity list = Robolectric.buildActivity(mm.mebtalk.meb2.SipAccountsList.class).setup().get();
		Host.follow();
		Host.clickMenu(list, R.id.add_account_menu);
		assertTrue(Host.follow() instanceof LoginActivity);
	}

	@Test
	public void anEditedAccountRegistersAgainWithItsNewServer() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Activity tabs = Host.launch();
		assertTrue(waitState(tabs, "Registered"));
		mm.mebtalk.meb2.SIPAccount.selectedProfile = SharedSettings.getInstance().getProfiles().get(0);
		Activity edit = Robolectric.buildActivity(mm.mebtalk.meb2.SIPAccount.class).setup().get();
		Host.run(100);
		set(edit, "domain", "nosuch.invalid");
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertEquals("nosuch.invalid", stored().get(0).Domain);
		assertTrue(waitState(tabs, "Registration failed"));
		assertEquals("408 Request Timeout", text(tabs, R.id.siperror));
	}

	@Test
	public void anAccountWithAnEmptyRequiredFieldBringsTheDismissDialog() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Host.launch();
		SIPAccount.profile = SharedSettings.getInstance().getProfiles().get(0);
		Activity edit = Robolectric.buildActivity(SIPAccount.class).setup().get();
		Host.run(100);
		set(edit, "username", "");
		edit.onBackPressed();
		assertFalse(edit.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.dismissprofilemessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(10);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aNewAccountIsSavedOnceWithAClearedNumberLeftAsItWas() throws Exception {
		Host.launch();
		SIPAccount.profile = new Profile();
		ActivityController<SIPAccount> edit = Robolectric.buildActivity(SIPAccount.class,
				new Intent().putExtra("newaccount", true)).create().start().resume();
		set(edit.get(), "accountname", "erin");
		set(edit.get(), "username", "erin");
		set(edit.get(), "password", "pw");
		set(edit.get(), "domain", "localhost");
		set(edit.get(), "sipregister", "");
		edit.pause().resume();
		edit.get().onBackPressed();
		Host.run(100);
		edit.get().onBackPressed();
		assertTrue(edit.get().isFinishing());
		assertEquals(1, stored().size());
		assertEquals(600, stored().get(0).RegExpiry);
	}

	@Test
	public void aDeletedAccountLeavesEverywhereAndOneStaysActive() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Host.storeAccount("bob", "secret", "localhost");
		Host.storeAccount("dave", "secret", "localhost");
		Activity tabs = Host.launch();
		assertTrue(waitState(tabs, "Registered"));
		SharedSettings settings = SharedSettings.getInstance();

		Activity top = Robolectric.buildActivity(TopLevelAccounts.class).setup().get();
		Host.run(100);
		top.onContextItemSelected(Host.contextItem(1, (ListView) top.findViewById(R.id.accountslist), 2));
		Activity core = Robolectric.buildActivity(SipAccountsList.class).setup().get();
		Host.run(100);
		core.onContextItemSelected(Host.contextItem(1, (ListView) core.findViewById(R.id.sipaccountslist), 1));
		assertEquals(1, settings.getProfiles().size());
		assertEquals("alice", settings.getProfiles().get(0).AccountName);
		assertTrue(settings.getProfiles().get(0).active);
		assertEquals(1, stored().size());
		assertFalse(settings.getDisplayState().containsKey(1));
		assertEquals(1, Host.engine().getRegistrationControl().profileStates.size());

		Activity list = Robolectric.buildActivity(mm.mebtalk.meb2.SipAccountsList.class).setup().get();
		Host.run(100);
		list.onContextItemSelected(Host.contextItem(1, (ListView) list.findViewById(R.id.sipaccountslist), 0));
		assertTrue(stored().isEmpty());
		assertTrue(Host.engine().getRegistrationControl().profileStates.isEmpty());
		assertEquals(tabs.getString(R.string.top_level_noaccounts_title), Host.notification());
	}

	@Test
	public void theAccountChosenForDiallingIsTheOneCallsGoOutOn() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Host.storeAccount("bob", "secret", "localhost");
		Activity tabs = Host.launch();
		assertTrue(waitState(tabs, "Registered"));
		tabs.findViewById(R.id.registration_icon).performClick();
		Activity top = Host.follow();
		assertTrue(top instanceof TopLevelAccounts);
		Host.run(100);
		Host.click((ListView) top.findViewById(R.id.accountslist), 1);
		Host.run(100);
		assertFalse(SharedSettings.getInstance().getProfiles().get(0).active);
		assertSame(SharedSettings.getInstance().getProfiles().get(1), SharedSettings.getInstance().getActiveProfile());
		assertEquals("bob", text(tabs, R.id.sipaccount));

		Dialler.callPending = false;
		((EditText) tabs.findViewById(R.id.dialledNumber)).setText("100");
		tabs.findViewById(R.id.call1).performClick();
		CallDisplayInfo call = Host.engine().getCallControl().getCallInfos().values().iterator().next();
		assertEquals(1, call.profileId);
	}

	@Test
	public void theStateOfEachAccountIsShownAsItChanges() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Host.storeAccount("bob", "secret", "nosuch.invalid");
		Activity tabs = Host.launch();
		assertTrue(waitState(tabs, "Registered"));
		assertTrue(Host.waitFor(() -> "bob Not registered".equals(Host.notification()), 5));

		Host.engine().unregisterAccount(0);
		assertTrue(waitState(tabs, "Registering"));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.main_indicator).getVisibility());
		assertTrue(waitState(tabs, "Registered"));
		assertEquals(View.GONE, tabs.findViewById(R.id.main_indicator).getVisibility());

		Activity top = Robolectric.buildActivity(TopLevelAccounts.class).setup().get();
		Host.run(100);
		ListView accounts = (ListView) top.findViewById(R.id.accountslist);
		assertEquals(R.drawable.registered40, drawable(Host.row(accounts, 0), R.id.regimage));
		assertEquals(R.drawable.register_error40, drawable(Host.row(accounts, 1), R.id.regimage));
	}

	@Test
	public void losingTheNetworkShowsItAndItsReturnRegistersAgain() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Activity tabs = Host.launch();
		assertTrue(waitState(tabs, "Registered"));
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitState(tabs, "No network"));
		assertTrue(Host.waitFor(() -> "alice Not registered".equals(Host.notification()), 5));

		shadowOf(cm).setActiveNetworkInfo(network);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitState(tabs, "Registered"));
	}

	@Test
	public void newAccountsAreMadeGenericOrFromAPreconfiguredProvider() throws Exception {
		Host.launch();
		Host.follow();
		Activity core = Robolectric.buildActivity(SipAccountsList.class).setup().get();
		Host.clickMenu(core, R.id.add_account_menu);
		Activity chooser = Host.follow();
		assertTrue(chooser instanceof mm.mebtalk.meb2.NewSipAccounts);
		Host.click((ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0), 0);
		Activity edit = Host.follow();
		assertTrue(edit instanceof mm.mebtalk.meb2.SIPAccount);
		Host.run(100);
		set(edit, "accountname", "erin");
		set(edit, "username", "erin");
		set(edit, "password", "pw");
		set(edit, "domain", "localhost");
		edit.onBackPressed();
		assertEquals("erin", stored().get(0).AccountName);
		final int id = stored().get(0).ProfileId;
		assertTrue(Host.waitFor(() -> SharedSettings.getInstance().getDisplayState().get(id).state == AccountState.REGISTERED, 5));

		Activity coreChooser = Robolectric.buildActivity(NewSipAccounts.class).setup().get();
		Host.click((ListView) ((ViewGroup) coreChooser.findViewById(android.R.id.content)).getChildAt(0), 1);
		Activity preconfigured = Host.follow();
		Host.click(((ListActivity) preconfigured).getListView(), 0);
		assertTrue(Host.follow() instanceof SIPAccount);
		assertEquals("MEB Talk", SIPAccount.profile.AccountName);
		assertEquals("sip.mebtalk.example", SIPAccount.profile.Domain);

		preconfigured = Robolectric.buildActivity(mm.mebtalk.meb2.PreconfiguredActivity.class).setup().get();
		Host.click(((ListActivity) preconfigured).getListView(), 0);
		assertTrue(Host.follow() instanceof mm.mebtalk.meb2.SIPAccount);
		assertEquals("sip.mebtalk.example", mm.mebtalk.meb2.SIPAccount.selectedProfile.Domain);
	}

	@Test
	public void voicemailIsNotifiedUntilNoNewMessagesRemain() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Activity tabs = Host.launch();
		assertTrue(waitState(tabs, "Registered"));
		RemoteParty.voicemail(0, 2, 1);
		assertTrue(Host.waitFor(() -> Host.notification().startsWith("2 new messages"), 5));
		assertEquals("2 new messages\r\n1 old messages", Host.notification());
		RemoteParty.voicemail(0, 0, 3);
		assertTrue(Host.waitFor(() -> "alice Registered".equals(Host.notification()), 5));
	}

	@Test
	public void theEngineStartsAtBootUnlessAutoStartIsOff() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new BootReceiver().onReceive(Host.app(), boot);
		assertEquals(BackgroundEngine.class.getName(),
				shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("autoStart", false).commit();
		new BootReceiver().onReceive(Host.app(), boot);
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}
}
