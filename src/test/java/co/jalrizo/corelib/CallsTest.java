/*
 * Robolectric tests that drive the dialler, call screen, dial-rule and preference screens with
 * simulated clicks and touches. Each test then checks the engine's call list, the audio and
 * vibrator services, the recorded DTMF tones, toasts and notifications. The remote end of each
 * call is scripted through RemoteParty. Static helpers build the shared steps: tabs() registers an
 * account, dial() and ring() yield a connected or ringing CallScreen, and ended() waits for the
 * call to be gone from both the UI and the engine. ContactsTest reuses these helpers, including
 * idle().
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;
import host.RemoteParty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@Before
	public void idle() {
		// Clear the static and singleton call flags so each test starts with no dial pending, no
		// answer or reject under way and no transfer waiting.
		Dialler.callPending = false;
		CallScreen.answering = false;
		CallScreen.rejecting = false;
		SharedSettings.getInstance().transferPending = false;
	}

	/**
	 * Gives null instead of throwing when the id is not in the activity's layout, so waitFor
	 * conditions can be polled before the view exists.
	 */
	static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	/**
	 * The engine's call control. Its getCallInfos() map, keyed by call id, is the engine-side
	 * state the tests assert against.
	 */
	static CallControl calls() {
		return Host.engine().getCallControl();
	}

	static AudioManager audio() {
		return (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Most tests start here. It stores account alice on localhost, launches the app and waits up
	 * to 10 for the status text to read "Registered", so calls have a working account.
	 */
	static Activity tabs() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		final Activity tabs = Host.launch();
		assertTrue(Host.waitFor(() -> "Registered".equals(text(tabs, R.id.regstate)), 10));
		return tabs;
	}

	/**
	 * Sends a raw press and release at (0,0) instead of a click. The tests read the DTMF tone that
	 * was played after these events.
	 */
	static void touch(View key) {
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Dials a number on the keypad; returns the call screen once the call is connected. */
	static Activity dial(Activity tabs, String number) throws Exception {
		((EditText) tabs.findViewById(R.id.dialledNumber)).setText(number);
		// Cleared right before each click, so a second dial in the same test starts with the flag
		// as idle() leaves it.
		Dialler.callPending = false;
		tabs.findViewById(R.id.call1).performClick();
		// Host.follow picks up the activity that the click started.
		final Activity screen = Host.follow();
		assertTrue(screen instanceof CallScreen);
		assertTrue(Host.waitFor(() -> "Connected".equals(text(screen, R.id.sipaccount_name)), 5));
		return screen;
	}

	/** The other party rings the account; returns the call screen that shows it. */
	static Activity ring() throws Exception {
		// The remote side calls in as 200. The screen is started by the incoming call, not by a
		// click, so this waits for a started activity before following it.
		RemoteParty.ring(0, "sip:200@localhost");
		assertTrue(Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 5));
		final Activity screen = Host.follow();
		assertTrue(screen instanceof CallScreen);
		// Ringing is only confirmed once the incoming (answer/reject) cluster is shown.
		assertTrue(Host.waitFor(() -> screen.findViewById(R.id.incoming_cluster).getVisibility() == View.VISIBLE, 5));
		return screen;
	}

	/**
	 * Both conditions are required: the screen finishing only shows the UI gave up, and the empty
	 * call list shows the engine has dropped every call.
	 */
	static boolean ended(final Activity screen) throws Exception {
		return Host.waitFor(() -> screen.isFinishing() && calls().getCallInfos().isEmpty(), 5);
	}

	@Test
	public void aCallDialledOnTheKeypadRingsIsAnsweredAndEnds() throws Exception {
		final Activity tabs = tabs();
		// Keys 1, 0, 0 build "100". The status then passes "180 Ringing" before "Connected", and
		// the timer reaches "00:02" while the call is up.
		tabs.findViewById(R.id.dialler1).performClick();
		tabs.findViewById(R.id.dialler0).performClick();
		tabs.findViewById(R.id.dialler0).performClick();
		tabs.findViewById(R.id.call1).performClick();
		final Activity screen = Host.follow();
		assertTrue(screen instanceof CallScreen);
		assertTrue(Host.waitFor(() -> "180 Ringing".equals(text(screen, R.id.sipaccount_name)), 5));
		assertEquals("100", text(screen, R.id.calledparty));
		assertTrue(Host.waitFor(() -> "Connected".equals(text(screen, R.id.sipaccount_name)), 5));
		assertTrue(Host.waitFor(() -> "00:02".equals(text(screen, R.id.incalltime)), 5));
		// The tabs' back_to_call item is visible only while a call exists, so it flips to hidden
		// once the end button clears the call.
		assertTrue(Host.menu(tabs).findItem(R.id.back_to_call).isVisible());

		screen.findViewById(R.id.endButton).performClick();
		assertTrue(ended(screen));
		assertFalse(Host.menu(tabs).findItem(R.id.back_to_call).isVisible());
	}

	@Test
	public void theKeypadEditsTheNumberWithItsTonesAndCallsNeedAnAccount() throws Exception {
		// Launched without tabs(), so no account is stored. Host.run(100) lets the launch settle
		// before the keys are used.
		Activity tabs = Host.launch();
		Host.run(100);
		EditText number = (EditText) tabs.findViewById(R.id.dialledNumber);
		touch(tabs.findViewById(R.id.dialler5));
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		assertEquals(ToneGenerator.TONE_DTMF_5, tones.get(tones.size() - 1).type());
		Host.run(10);
		tabs.findViewById(R.id.dialler2).performClick();
		assertEquals("52", number.getText().toString());
		tabs.findViewById(R.id.diallerbackspace).performClick();
		assertEquals("5", number.getText().toString());
		// A long press on 0 appends "+", and a long press on backspace clears the whole number, so
		// "5+" becomes "".
		tabs.findViewById(R.id.dialler0).performLongClick();
		assertEquals("5+", number.getText().toString());
		tabs.findViewById(R.id.diallerbackspace).performLongClick();
		assertEquals("", number.getText().toString());

		// With a number entered but no account, the call button only shows a toast and no call
		// starts.
		number.setText("100");
		tabs.findViewById(R.id.call1).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SIP Account required"));
	}

	@Test
	public void theVoicemailKeyDialsTheAccountsVoicemailNumber() throws Exception {
		Activity tabs = tabs();
		tabs.findViewById(R.id.voicemail1).performClick();
		// With no voicemail number on the profile, the key only shows a toast. Once "*97" is set,
		// the same key dials it.
		assertEquals("Please enter Voicemail number in account settings", ShadowToast.getTextOfLatestToast());
		SharedSettings.getInstance().getActiveProfile().VoicemailNo = "*97";
		tabs.findViewById(R.id.voicemail1).performClick();
		assertTrue(Host.follow() instanceof CallScreen);
		assertEquals("*97", calls().getCallInfos().get(calls().getActiveCallId()).numberText);
	}

	/**
	 * Clicks the preference with this key the way a tap would. It scans the root adapter for the
	 * item that is the same object as findPreference(key), then clicks at that position.
	 */
	static void tapPreference(PreferenceActivity activity, String key) {
		PreferenceScreen root = activity.getPreferenceScreen();
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			if (activity.findPreference(key) == root.getRootAdapter().getItem(i)) {
				root.onItemClick(null, null, i, i);
			}
		}
	}

	/**
	 * Fills the four rule fields and presses back. The test then expects the rule to appear in
	 * profile.Rules, so back is what stores it.
	 */
	static void rule(Activity edit, String name, String match, String remove, String add) {
		PreferenceActivity prefs = (PreferenceActivity) edit;
		AccountsTest.set(prefs, "rule_name", name);
		AccountsTest.set(prefs, "rule_match", match);
		AccountsTest.set(prefs, "rule_removeprefix", remove);
		AccountsTest.set(prefs, "rule_addprefix", add);
		edit.onBackPressed();
	}

	@Test
	public void dialRulesAreAddedEditedDeletedAndRewriteTheNumbersDialled() throws Exception {
		Activity tabs = tabs();
		Profile profile = SharedSettings.getInstance().getActiveProfile();
		SIPAccount.profile = profile;
		Activity account = Robolectric.buildActivity(SIPAccount.class).setup().get();
		// SIPAccount reads the profile from its static field, which is set just above. The
		// dial-rule preference opens DialRulesList.
		tapPreference((PreferenceActivity) account, "dialrulepref");
		Activity rules = Host.follow();
		assertTrue(rules instanceof DialRulesList);
		Host.run(100);
		ListView list = (ListView) rules.findViewById(R.id.dialruleslist);
		// Row 0 of the rules list is the help entry, so rules occupy rows from 1 and row n maps to
		// Rules index n-1.
		Host.click(list, 0);
		assertTrue(Host.follow() instanceof HelpRuleActivity);

		Host.clickMenu(rules, R.id.rule_menu);
		rule(Host.follow(), "intl", "00", "00", "+");
		Host.clickMenu(rules, R.id.rule_menu);
		rule(Host.follow(), "uk", "0", "0", "+44");
		assertEquals(2, profile.Rules.size());
		((DialRulesList) rules).refreshRules();
		// Row 2 is the "uk" rule at Rules index 1. Its add-prefix edit is read back from that
		// rule's trunkName.
		Host.click(list, 2);
		Activity edit = Host.follow();
		AccountsTest.set((PreferenceActivity) edit, "rule_addprefix", "+33");
		edit.onBackPressed();
		assertEquals("+33", profile.Rules.get(1).trunkName);

		// Example: "0044123" matches the intl rule's "00". Removing "00" leaves "44123" and adding
		// "+" gives "+44123". The result shows the intl rule was applied, not uk's "+33".
		dial(tabs, "0044123").finish();
		assertEquals("+44123", calls().getCallInfos().get(calls().getActiveCallId()).numberText);
		// Context item 0 on row 1 deletes intl. That leaves uk alone, and the help row (0) offers
		// no context menu while rule rows do.
		rules.onContextItemSelected(Host.contextItem(0, list, 1));
		assertEquals(1, profile.Rules.size());
		assertEquals("uk", profile.Rules.get(0).matchPrefix);
		assertFalse(Host.row(list, 0).showContextMenu());
		assertTrue(Host.row(list, 1).showContextMenu());

		// With no current rule, the rule editor just finishes on back.
		DialRuleActivity.currentRule = null;
		edit = Robolectric.buildActivity(DialRuleActivity.class).setup().get();
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void anIncomingCallRingsIsAnsweredAndEndsWhenTheCallerHangsUp() throws Exception {
		tabs();
		// With vibrate on, ringing should both vibrate and turn the speakerphone on. Answering
		// turns the speaker off and stops the vibration.
		SharedSettings.getInstance().getUserPrefs().vibrate = true;
		final Activity screen = ring();
		final Vibrator vibrator = (Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(Host.waitFor(() -> shadowOf(vibrator).isVibrating() && audio().isSpeakerphoneOn(), 5));
		int id = calls().getActiveCallId();

		screen.findViewById(R.id.answerBtn).performClick();
		assertTrue(Host.waitFor(() -> "Connected".equals(text(screen, R.id.sipaccount_name)), 5));
		assertEquals(CallType.INCOMING, calls().getCallInfos().get(id).callType);
		assertFalse(audio().isSpeakerphoneOn());
		assertTrue(Host.waitFor(() -> !shadowOf(vibrator).isVibrating(), 5));
		RemoteParty.hangUp(id);
		assertTrue(ended(screen));
	}

	@Test
	public void aCallRingingOverAnotherLeavesNoRingtoneBehind() throws Exception {
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer created, including both ringtones, so each can
		// be checked after the calls end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		tabs();
		ring();
		ring();
		// The ids are copied first because hanging up changes the map being iterated.
		for (int id : new ArrayList<Integer>(calls().getCallInfos().keySet())) {
			RemoteParty.hangUp(id);
		}
		assertTrue(Host.waitFor(() -> calls().getCallInfos().isEmpty(), 5));
		// Every player must reach END: neither the first nor the overlapping ringtone may be left
		// playing.
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void aDeclinedCallEndsAndAnUnansweredOneIsMissed() throws Exception {
		tabs();
		Activity screen = ring();
		// The first call is rejected and the second is left to the caller's hangup. The
		// notification counts one missed call, so only the unanswered one is counted.
		screen.findViewById(R.id.rejectButton).performClick();
		assertTrue(ended(screen));
		assertFalse(audio().isSpeakerphoneOn());

		screen = ring();
		RemoteParty.hangUp(calls().getActiveCallId());
		assertTrue(ended(screen));
		assertFalse(audio().isSpeakerphoneOn());
		assertEquals("1 missed call", Host.notification());
	}

	@Test
	public void inACallTheButtonsMuteHoldSpeakAndSendDigits() throws Exception {
		final Activity screen = dial(tabs(), "100");
		// Each button is checked on both sides: its selected state on screen and the engine state
		// (isMuted, call status, speakerphone).
		screen.findViewById(R.id.muteButton).performClick();
		assertTrue(screen.findViewById(R.id.muteButton).isSelected());
		assertTrue(Host.waitFor(() -> calls().isMuted(), 5));

		screen.findViewById(R.id.hold1).performClick();
		assertTrue(Host.waitFor(() -> "On hold".equals(text(screen, R.id.sipaccount_name)), 5));
		assertTrue(screen.findViewById(R.id.hold1).isSelected());
		screen.findViewById(R.id.hold1).performClick();
		assertTrue(Host.waitFor(() -> "Connected".equals(text(screen, R.id.sipaccount_name)), 5));
		assertFalse(screen.findViewById(R.id.hold1).isSelected());

		screen.findViewById(R.id.speakerButton).performClick();
		assertTrue(audio().isSpeakerphoneOn());

		screen.findViewById(R.id.dialpadButton).performClick();
		// DTMF keys on the in-call pad show "4#" in the called-party field and send it to the
		// remote side. The last tone recorded is the one for '#'.
		touch(screen.findViewById(R.id.dtmf4));
		touch(screen.findViewById(R.id.dtmfhash));
		assertEquals("4#", text(screen, R.id.calledparty));
		assertTrue(Host.waitFor(() -> RemoteParty.digits().endsWith("4#"), 5));
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		assertEquals(ToneGenerator.TONE_DTMF_P, tones.get(tones.size() - 1).type());

		RemoteParty.hangUp(calls().getActiveCallId());
		assertTrue(ended(screen));
	}

	@Test
	public void aBlindTransferRefersTheCallAndEndsOurLeg() throws Exception {
		Activity tabs = tabs();
		Activity screen = dial(tabs, "100");
		// Transfer closes the call screen and leaves transferPending set. The next number dialled
		// (300) becomes the transfer target, after which our leg ends and the flag is cleared.
		screen.findViewById(R.id.transfer1).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(SharedSettings.getInstance().transferPending);
		((EditText) tabs.findViewById(R.id.dialledNumber)).setText("300");
		Dialler.callPending = false;
		tabs.findViewById(R.id.call1).performClick();
		Activity second = Host.follow();
		assertTrue(ended(second));
		assertFalse(SharedSettings.getInstance().transferPending);
	}

	@Test
	public void aCallThatEndsAsItIsTransferredLeavesTheNextCallOrdinary() throws Exception {
		Activity tabs = tabs();
		// Transfer is pressed, but the remote side hangs up before a target is dialled. The next
		// dial of 300 must still connect as a normal call, which dial() asserts.
		dial(tabs, "100").findViewById(R.id.transfer1).performClick();
		RemoteParty.hangUp(calls().getActiveCallId());
		assertTrue(Host.waitFor(() -> calls().getCallInfos().isEmpty(), 5));
		Activity screen = dial(tabs, "300");
		RemoteParty.hangUp(calls().getActiveCallId());
		assertTrue(Host.waitFor(() -> calls().getCallInfos().isEmpty(), 5));
		// By this point the 300 call has been hung up remotely. Pressing transfer on its stale
		// screen only ends that screen.
		screen.findViewById(R.id.transfer1).performClick();
		assertTrue(ended(screen));
	}

	@Test
	public void anAttendedTransferJoinsTheOtherTwoAndEndsBothOurLegs() throws Exception {
		Activity tabs = tabs();
		Activity first = dial(tabs, "100");
		// The add button closes the first screen so a second number can be dialled. Dialling it
		// puts the first call on LOCALHOLD.
		first.findViewById(R.id.addButton1).performClick();
		assertTrue(first.isFinishing());
		final Activity second = dial(tabs, "200");
		assertEquals(CallState.LOCALHOLD, calls().getCallInfos().get(calls().findOtherCallId(calls().getActiveCallId())).callState);
		second.findViewById(R.id.transfer1).performClick();
		Activity transfer = Host.follow();
		assertTrue(transfer instanceof AttendedTransfer);
		Host.run(100);
		// Row 1 of the AttendedTransfer list joins the two remote parties, after which our calls
		// end.
		Host.click((ListView) transfer.findViewById(R.id.attendedlist), 1);
		assertTrue(ended(second));
	}

	@Test
	public void aSecondCallIsSwappedMergedSplitAndEndedWithTheFirst() throws Exception {
		Activity tabs = tabs();
		dial(tabs, "100").findViewById(R.id.addButton1).performClick();
		final Activity screen = dial(tabs, "200");
		final int second = calls().getActiveCallId();
		final int first = calls().findOtherCallId(second);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.swap_cluster).getVisibility());

		// Swap makes the first call active and holds the second. Merge puts both in ESTABLISHED,
		// and split returns the second to LOCALHOLD.
		screen.findViewById(R.id.swapCall).performClick();
		assertEquals(first, calls().getActiveCallId());
		assertTrue(Host.waitFor(() -> calls().getCallInfos().get(second).callState == CallState.LOCALHOLD
				&& calls().getCallInfos().get(first).callState == CallState.ESTABLISHED, 5));

		screen.findViewById(R.id.mergeButton1).performClick();
		assertTrue(calls().isMerged());
		assertTrue(Host.waitFor(() -> calls().getCallInfos().get(second).callState == CallState.ESTABLISHED
				&& calls().getCallInfos().get(first).callState == CallState.ESTABLISHED, 5));
		screen.findViewById(R.id.splitButton1).performClick();
		assertFalse(calls().isMerged());
		assertTrue(Host.waitFor(() -> calls().getCallInfos().get(second).callState == CallState.LOCALHOLD
				&& calls().getCallInfos().get(first).callState == CallState.ESTABLISHED, 5));
		// Ending while merged ends both calls, and the merged flag does not outlive them.
		screen.findViewById(R.id.mergeButton1).performClick();
		screen.findViewById(R.id.endButton).performClick();
		assertTrue(ended(screen));
		assertFalse(calls().isMerged());
	}

	@Test
	public void aCallArrivingDuringACallWaitsAndIsAnsweredWithTheFirstHeld() throws Exception {
		Activity first = dial(tabs(), "100");
		final int held = calls().getActiveCallId();
		// A call rings in during a connected one. Answering it holds the first, and both calls
		// remain in the list.
		final Activity screen = ring();
		screen.findViewById(R.id.answerBtn).performClick();
		assertTrue(Host.waitFor(() -> calls().getCallInfos().get(held).callState == CallState.LOCALHOLD
				&& "Connected".equals(text(screen, R.id.sipaccount_name)), 5));
		assertEquals(2, calls().getCallInfos().size());
	}

	@Test
	public void theUserGoesBackToTheCallFromTheMenus() throws Exception {
		Activity tabs = tabs();
		// The call screen is closed while the call stays up. The menu item reopens it showing the
		// same party.
		dial(tabs, "100").finish();
		assertTrue(Host.clickMenu(tabs, R.id.back_to_call));
		final Activity screen = Host.follow();
		assertTrue(screen instanceof CallScreen);
		assertTrue(Host.waitFor(() -> "100".equals(text(screen, R.id.calledparty)), 5));
	}

	@Test
	public void theSystemDiallerHandsCallsOverOnceTheAppIsIntegrated() throws Exception {
		tabs();
		// Before integration, nothing in the app resolves an ACTION_CALL for a tel: number. After
		// integrateDialer is checked, Start resolves it.
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:555"));
		PackageManager pm = Host.app().getPackageManager();
		assertTrue(pm.queryIntentActivities(call, 0).isEmpty());
		PreferenceActivity prefs = (PreferenceActivity) Robolectric.buildActivity(mm.mebtalk.meb2.UserPrefs.class)
				.setup().get();
		((CheckBoxPreference) prefs.findPreference("integrateDialer")).setChecked(true);
		assertEquals("co.jalrizo.corelib.Start", pm.resolveActivity(call, 0).activityInfo.name);

		// The tabs activity launched with the call intent places a call to 555 from the tel: URI.
		Robolectric.buildActivity(SessionTalkActivity.class, call).setup();
		Host.run(100);
		final Activity screen = Host.follow();
		assertTrue(screen instanceof CallScreen);
		assertTrue(Host.waitFor(() -> "Connected".equals(text(screen, R.id.sipaccount_name)), 5));
		assertEquals("555", text(screen, R.id.calledparty));
	}

	@Test
	public void callsGoOnPastAMinuteInThisApp() throws Exception {
		final Activity screen = dial(tabs(), "100");
		CallDisplayInfo call = calls().getCallInfos().get(calls().getActiveCallId());
		// Example: starting at 58 seconds, the display reaches "01:00" after two more ticks.
		// Host.run(500) then checks that the call and its screen both remain past the minute mark.
		call.elapsedSeconds = 58;
		assertTrue(Host.waitFor(() -> "01:00".equals(text(screen, R.id.incalltime)), 5));
		Host.run(500);
		assertNotNull(calls().getCallInfos().get(calls().getActiveCallId()));
		assertFalse(screen.isFinishing());
	}
}
