/*
 * Robolectric tests of the call history tab, run against the app's engine. calls() drives four
 * calls through the dialler and the engine and returns the tabs screen. history() switches that
 * screen to its second tab and returns the History fragment's list. Each test then checks the
 * rows, the detail screen, calling back, deleting or redialling, against both the in-memory
 * recents in SharedSettings and the stored copy that stored() reads.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import host.Host;
import host.RemoteParty;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void idle() {
		new CallsTest().idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** An answered call to 100, an answered call from 200, a missed one from 300, then 100 again. */
	static Activity calls() throws Exception {
		// The first call is ended from its own call screen. The second is answered here and hung
		// up by the remote side. The third is hung up by the remote side before anyone answers,
		// which makes it a missed call.
		Activity tabs = CallsTest.tabs();
		Activity screen = CallsTest.dial(tabs, "100");
		screen.findViewById(R.id.endButton).performClick();
		assertTrue(CallsTest.ended(screen));
		screen = CallsTest.ring();
		screen.findViewById(R.id.answerBtn).performClick();
		Host.run(100);
		RemoteParty.hangUp(CallsTest.calls().getActiveCallId());
		assertTrue(CallsTest.ended(screen));
		RemoteParty.ring(0, "sip:300@localhost");
		Host.waitFor(() -> !CallsTest.calls().getCallInfos().isEmpty(), 5);
		RemoteParty.hangUp(CallsTest.calls().getActiveCallId());
		assertTrue(Host.waitFor(() -> CallsTest.calls().getCallInfos().isEmpty(), 5));
		// Starts and drops the activity the app asked for last, so it is not taken for a later
		// screen.
		Host.follow();
		screen = CallsTest.dial(tabs, "100");
		screen.findViewById(R.id.endButton).performClick();
		assertTrue(CallsTest.ended(screen));
		return tabs;
	}

	/**
	 * Index 1 of the action bar is the history tab. The fragment is found by its tag, so a missing
	 * or differently typed fragment fails with NullPointerException or ClassCastException.
	 */
	static ListView history(Activity tabs) throws Exception {
		((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(1);
		Host.run(100);
		return ((History) ((SherlockFragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("History"))
				.getListView();
	}

	@Test
	public void theHistoryListsTheCallsPerPartyNewestFirstAndSurvivesARestart() throws Exception {
		Activity tabs = CallsTest.tabs();
		ListView list = history(tabs);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(0);
		Host.run(100);
		tabs = calls();
		list = history(tabs);
		// Four calls give three rows, newest party first: the two calls to 100 share row 0, whose
		// count reads 2 calls, then the missed 300, then the incoming 200.
		assertEquals(3, list.getAdapter().getCount());
		View row = Host.row(list, 0);
		assertEquals("100", text(row, R.id.recents_name));
		assertEquals("2 calls", text(row, R.id.recents_numcalls));
		assertEquals(R.drawable.outgoing_call, AccountsTest.drawable(row, R.id.calldirection));
		assertEquals(R.drawable.missed_call, AccountsTest.drawable(Host.row(list, 1), R.id.calldirection));
		assertEquals("sip:300@localhost", text(Host.row(list, 1), R.id.recents_name));
		assertEquals(R.drawable.incoming_call, AccountsTest.drawable(Host.row(list, 2), R.id.calldirection));

		// The in-memory recents are emptied before the engine restarts, so the three entries can
		// only come back from what was stored.
		SharedSettings.getInstance().setRecents(new ArrayList<CallSummary>());
		Host.startEngine();
		assertEquals(3, SharedSettings.getInstance().getRecents().size());
	}

	@Test
	public void theDetailShowsThePartysCallsPerDate() throws Exception {
		ListView list = history(calls());
		// Index 2 of the in-memory list is party 100, the only party with two calls. So that list
		// keeps the newest party last, while the screen shows it first.
		CallDetail older = SharedSettings.getInstance().getRecents().get(2).calls.get(1);
		// Puts g 60000 ms after f on that call, which the detail screen shows in row 2 as 1 min  0
		// secs.
		older.g = new java.util.Date(older.f.getTime() + 60000);
		Host.row(list, 0).findViewById(R.id.arrow_right).performClick();
		Activity detail = Host.follow();
		assertTrue(detail instanceof CallDetailActivity);
		assertEquals("100", AccountsTest.text(detail, R.id.detail_name));
		assertEquals("alice", AccountsTest.text(detail, R.id.detail_account));
		assertEquals("100", AccountsTest.text(detail, R.id.detail_number));
		ListView calls = (ListView) detail.findViewById(R.id.calldetaillist);
		assertEquals(3, calls.getAdapter().getCount());
		View call = Host.row(calls, 1);
		assertEquals(R.drawable.outgoing_call, AccountsTest.drawable(call, R.id.detaildirection));
		// The newer call's length depends on real timing, so only its unit is checked.
		assertTrue(text(call, R.id.detail_rowtime).endsWith("secs"));
		assertEquals("1 min  0 secs", text(Host.row(calls, 2), R.id.detail_rowtime));
	}

	@Test
	public void aHistoryEntryIsCalledBackOnTheAccountChosen() throws Exception {
		Activity tabs = calls();
		ListView list = history(tabs);
		// Row 1 is the missed call from 300. One tap calls it back at once, dialling the short
		// number 300 rather than the URI the row shows.
		Host.click(list, 1);
		assertTrue(Host.follow() instanceof CallScreen);
		assertEquals("300", CallsTest.calls().getCallInfos().get(CallsTest.calls().getActiveCallId()).numberText);
		CallsTest.calls().getCallInfos().clear();

		// With a second account present, tapping a row asks for the account first, so the call
		// back goes through the account chooser.
		Profile bob = new Profile();
		bob.AccountName = "bob";
		SharedSettings.getInstance().getProfiles().add(bob);
		SharedSettings.getInstance().getDisplayState().put(bob.ProfileId, new AccountInfo());
		Host.click(list, 0);
		Activity chooser = Host.follow();
		assertTrue(chooser instanceof TopLevelAccounts);
		Host.run(100);
		Host.click((ListView) chooser.findViewById(R.id.accountslist), 1);
		chooser.onBackPressed();
		Host.close(chooser);
		Host.resume(tabs);
		assertTrue(Host.follow() instanceof CallScreen);
		CallDisplayInfo call = CallsTest.calls().getCallInfos().get(CallsTest.calls().getActiveCallId());
		assertEquals("100", call.numberText);
		assertEquals(bob.ProfileId, call.profileId);
	}

	@Test
	public void theHistoryIsClearedOrAnEntryDeleted() throws Exception {
		Activity tabs = calls();
		ListView list = history(tabs);
		((SherlockFragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("History")
				.onContextItemSelected(Host.contextItem(0, list, 1));
		// Context item 0 on row 1 removes that entry both from the list and from the database that
		// stored() reads back.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, stored().size());
		assertTrue(Host.clickMenu(tabs, R.id.delete_menu));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(10);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(stored().isEmpty());
	}

	/**
	 * Reads the recents through a new store, so it sees what the database holds rather than what
	 * SharedSettings holds.
	 */
	static ArrayList<CallSummary> stored() {
		SettingsStore store = new SettingsStore(Host.app());
		store.openReadableDatabase();
		ArrayList<CallSummary> recents = (ArrayList<CallSummary>) store.loadRecents();
		store.close();
		return recents;
	}

	@Test
	public void theDiallerRedialsTheLastNumberCalledFromTheRecents() throws Exception {
		Activity tabs = calls();
		// A fourth call comes in and is rejected after the last call to 100. Redial must therefore
		// pick the last number called, not the last call in the history.
		CallsTest.ring().findViewById(R.id.rejectButton).performClick();
		Host.waitFor(() -> CallsTest.calls().getCallInfos().isEmpty(), 5);
		EditText number = (EditText) tabs.findViewById(R.id.dialledNumber);
		number.setText("");
		Dialler.callPending = false;
		tabs.findViewById(R.id.call1).performClick();
		assertEquals("100", number.getText().toString());
	}
}
