/*
 * Robolectric tests for the contacts tab, a contact's number list and the favourite slots, all
 * backed by a ContactsProvider fake filled before each test. The fixture has Carol (300 home),
 * Adam (100 mobile, 101 work and a SIP address), Bea (200 mobile) and Nobody, who has no number.
 * Requests the app sends to the contacts app are answered through answer(), and the resulting
 * list, favourites or calls are checked. CallsTest's helpers supply the account, calls and flag
 * resets.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import host.ContactsProvider;
import host.Host;
import host.RemoteParty;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Ids from ContactsProvider.add, used to build the contact URIs handed back as picks and
	 * edits.
	 */
	long adam, bea, carol;

	@Before
	public void contacts() {
		new CallsTest().idle();
		// The ContactsActivity and Favorites flags are static too, so they are reset along with
		// the call flags.
		ContactsActivity.contactsReady = false;
		Favorites.callInProgress = false;
		ContactsProvider.install();
		// Carol is added first, so the alphabetical order checked later comes from sorting, not
		// insertion. Nobody has no number and is expected to stay out of the list.
		carol = ContactsProvider.add("Carol", "300", Phone.TYPE_HOME);
		adam = ContactsProvider.add("Adam", "100", Phone.TYPE_MOBILE);
		ContactsProvider.addNumber(adam, "101", Phone.TYPE_WORK);
		ContactsProvider.addSip(adam, "adam@localhost");
		bea = ContactsProvider.add("Bea", "200", Phone.TYPE_MOBILE);
		ContactsProvider.add("Nobody", null, 0);
	}

	/**
	 * Selects the action-bar tab at index and runs the looper so its fragment is attached before
	 * it is looked up by tag.
	 */
	static Fragment tab(Activity tabs, int index, String tag) throws Exception {
		((SherlockFragmentActivity) tabs).getSupportActionBar().setSelectedNavigationItem(index);
		Host.run(100);
		return ((SherlockFragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Contacts is tab 2. Its list loads asynchronously, so the caller gives the row count to wait
	 * for.
	 */
	static ListView contacts(Activity tabs, final int rows) throws Exception {
		final ContactsActivity fragment = (ContactsActivity) tab(tabs, 2, "Contacts");
		assertTrue(Host.waitFor(() -> fragment.listView.getAdapter().getCount() == rows, 5));
		return fragment.listView;
	}

	/**
	 * Header rows and contact rows are both TextViews, so one reader serves both.
	 */
	static String name(ListView list, int position) {
		return ((TextView) Host.row(list, position)).getText().toString();
	}

	/** The host's contacts app answers the request the app made of it. */
	static Intent answer(Activity activity, Intent data) {
		Intent request = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		return request;
	}

	static Intent contact(long id) {
		return new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
	}

	@Test
	public void theContactsWithANumberAreListedAlphabeticallyUnderTheirInitials() throws Exception {
		// Six rows: three initial headers and three contacts (A, Adam, B, Bea, C, Carol). Nobody
		// is left out.
		ListView list = contacts(CallsTest.tabs(), 6);
		assertEquals("A", name(list, 0));
		assertEquals("Adam", name(list, 1));
		assertEquals("B", name(list, 2));
		assertEquals("Bea", name(list, 3));
		assertEquals("Carol", name(list, 5));
	}

	@Test
	public void theSearchFiltersTheListAndAnEmptySearchShowsAll() throws Exception {
		Activity tabs = CallsTest.tabs();
		final ListView list = contacts(tabs, 6);
		Host.menu(tabs);
		ContactsActivity fragment = (ContactsActivity) tab(tabs, 2, "Contacts");
		// "ea" matches only Bea, which leaves her header and her row. Clearing the query restores
		// all six rows.
		fragment.searchView.setQuery("ea", false);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2, 5));
		assertEquals("Bea", name(list, 1));
		fragment.searchView.setQuery("", false);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 6, 5));
	}

	@Test
	public void aContactIsCalledOnTheNumberChosenAndItsAccountCanBeChanged() throws Exception {
		Activity tabs = CallsTest.tabs();
		Host.click(contacts(tabs, 6), 1);
		Activity numbers = Host.follow();
		assertTrue(numbers instanceof ContactListActivity);
		// Row 0 selects the account (alice, registered) and rows 1 to 3 are Adam's numbers. Row 2
		// is the 101 work number and row 3 the SIP address labelled "sipuri:".
		ListView list = (ListView) numbers.findViewById(R.id.contactlist);
		assertEquals("alice", ((TextView) Host.row(list, 0).findViewById(R.id.sip_profile_name)).getText().toString());
		assertEquals(R.drawable.registered40, AccountsTest.drawable(Host.row(list, 0), R.id.selector_image));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Work", ((TextView) Host.row(list, 2).findViewById(R.id.phone_type)).getText().toString());
		assertEquals("adam@localhost", ((TextView) Host.row(list, 3).findViewById(R.id.phone_sip_number)).getText().toString());
		assertEquals("sipuri:", ((TextView) Host.row(list, 3).findViewById(R.id.phone_type)).getText().toString());

		// Choosing the account row opens the account chooser. After it closes and the tabs resume,
		// the number list is opened again.
		Host.click(list, 0);
		Activity chooser = Host.follow();
		assertTrue(chooser instanceof TopLevelAccounts);
		Host.close(chooser);
		Host.resume(tabs);
		assertTrue(Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 5));
		numbers = Host.follow();
		assertTrue(numbers instanceof ContactListActivity);

		Host.click((ListView) numbers.findViewById(R.id.contactlist), 2);
		assertTrue(Host.follow() instanceof CallScreen);
		// The call keeps the chosen number, the contact's name and the contact id.
		CallDisplayInfo call = CallsTest.calls().getCallInfos().get(CallsTest.calls().getActiveCallId());
		assertEquals("101", call.numberText);
		assertEquals("Adam", call.dialedText);
		assertEquals(adam, call.contactId);
	}

	@Test
	public void withACallUpAContactsNumberIsCalledOrTheCallTransferredToIt() throws Exception {
		Activity tabs = CallsTest.tabs();
		CallsTest.dial(tabs, "900").finish();
		Host.click(contacts(tabs, 6), 3);
		Activity numbers = Host.follow();
		ListView list = (ListView) numbers.findViewById(R.id.contactlist);
		// Row 3 of the contacts list is Bea. With a call up, tapping her number keeps the list
		// open, and context item 1 transfers the current call to 200 instead.
		Host.click(list, 1);
		assertTrue(!numbers.isFinishing());
		numbers.onContextItemSelected(Host.contextItem(1, list, 1));
		assertTrue(SharedSettings.getInstance().transferPending);
		assertEquals(CallState.REFERRING,
				CallsTest.calls().getCallInfos().get(CallsTest.calls().getActiveCallId()).callState);
		assertEquals("200", Host.follow().getIntent().getStringExtra("number"));
	}

	@Test
	public void contactsAreAddedEditedAndDeletedThroughTheContactsApp() throws Exception {
		Activity tabs = CallsTest.tabs();
		final ListView list = contacts(tabs, 6);
		Host.clickMenu(tabs, R.id.add_contact_menu);
		// Dora is added on the provider's side before the insert request is answered. The list
		// grows to 8 rows: a D header and Dora.
		ContactsProvider.add("Dora", "400", Phone.TYPE_HOME);
		assertEquals(Intent.ACTION_INSERT, answer(tabs, new Intent()).getAction());
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 8, 5));

		ContactsActivity fragment = (ContactsActivity) tab(tabs, 2, "Contacts");
		// Context item 0 on Adam's row asks the contacts app to edit him. Item 1 deletes him once
		// the dialog is confirmed, which removes the A section so Bea moves to row 1.
		fragment.onContextItemSelected(Host.contextItem(0, list, 1));
		Intent edit = answer(tabs, contact(adam));
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(contact(adam).getData(), edit.getData());

		fragment.onContextItemSelected(Host.contextItem(1, list, 1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 6, 5));
		assertEquals("Bea", name(list, 1));
	}

	@Test
	public void contactsChangedWhileTheListIsCoveredAreShownOnItsReturn() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Host.startEngine();
		// Built through a controller so the tabs can be paused. A contact added while paused still
		// reaches the adapter, and the list shows again on resume.
		ActivityController<SessionTalkActivity> tabs = Robolectric.buildActivity(SessionTalkActivity.class).setup();
		final ListView list = contacts(tabs.get(), 6);
		tabs.pause();
		ContactsProvider.add("Dora", "400", Phone.TYPE_HOME);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 8, 5));
		tabs.resume();
		assertTrue(list.isShown());
	}

	/**
	 * A favourite slot is found through its photo view's id. Its parent's children at 1 and 2 hold
	 * the number type and the name.
	 */
	static View slot(Activity tabs, int slot) {
		return tabs.findViewById(Favorites.getPhotoViewId(slot));
	}

	static String slotText(Activity tabs, int slot, int child) {
		return ((TextView) ((ViewGroup) slot(tabs, slot).getParent()).getChildAt(child)).getText().toString();
	}

	@Test
	public void favouritesArePickedFromTheContactsAndSurviveARestart() throws Exception {
		Activity tabs = CallsTest.tabs();
		tab(tabs, 3, "Favorites");
		slot(tabs, 0).performClick();
		// Bea has a single number, so picking her fills slot 0 directly. Adam has three, so slot 1
		// first offers numberListView, where row 2 is his SIP address.
		assertEquals(Intent.ACTION_PICK, answer(tabs, contact(bea)).getAction());
		assertEquals("Mobile", slotText(tabs, 0, 1));
		assertEquals("Bea", slotText(tabs, 0, 2));
		assertEquals("200", SharedSettings.getInstance().getFavorites().get(0).number);

		slot(tabs, 1).performClick();
		answer(tabs, contact(adam));
		ListView numbers = Favorites.numberListView;
		assertEquals(3, numbers.getAdapter().getCount());
		Host.click(numbers, 2);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("sipuri:", slotText(tabs, 1, 1));
		assertEquals("adam@localhost", SharedSettings.getInstance().getFavorites().get(1).number);

		tab(tabs, 0, "Dialler");
		// The in-memory favourites are cleared and the engine restarted. Both favourites return,
		// so they are persisted beyond memory.
		SharedSettings.getInstance().setFavorites(new HashMap<Integer, ImageInfo>());
		Host.startEngine();
		assertEquals("Bea", SharedSettings.getInstance().getFavorites().get(0).displayName);
		assertEquals("adam@localhost", SharedSettings.getInstance().getFavorites().get(1).number);
	}

	@Test
	public void aFavouriteIsCalledThroughItsListOrWithASingleTouch() throws Exception {
		Activity tabs = CallsTest.tabs();
		tab(tabs, 3, "Favorites");
		slot(tabs, 0).performClick();
		answer(tabs, contact(carol));
		// Touching a filled slot opens its list. A second touch while that list is up starts no
		// activity, and row 1 of the list then calls 300.
		slot(tabs, 0).performClick();
		Activity list = Host.follow();
		assertTrue(list instanceof FavoriteListActivity);
		slot(tabs, 0).performClick();
		assertNull(shadowOf(tabs).getNextStartedActivity());
		Host.run(100);
		Host.click((ListView) list.findViewById(R.id.contactlist), 1);
		assertTrue(Host.follow() instanceof CallScreen);
		assertEquals("300", CallsTest.calls().getCallInfos().get(CallsTest.calls().getActiveCallId()).numberText);

		// With the in-progress flag cleared and single touch on, a slot touch calls at once
		// without the list.
		Favorites.callInProgress = false;
		SharedSettings.getInstance().getUserPrefs().singletouch = true;
		slot(tabs, 0).performClick();
		assertTrue(Host.follow() instanceof CallScreen);
	}

	@Test
	public void aFavouriteIsEditedRemovedOrItsContactEdited() throws Exception {
		Activity tabs = CallsTest.tabs();
		Favorites favorites = (Favorites) tab(tabs, 3, "Favorites");
		slot(tabs, 0).performClick();
		answer(tabs, contact(adam));
		Host.click(Favorites.numberListView, 0);
		ImageViewWithContextMenuInfo slot = (ImageViewWithContextMenuInfo) slot(tabs, 0);

		// Context items: 0 changes the number (Adam's SIP address from row 2), 2 edits the contact
		// and leaves the favourite and no dialog behind, and 1 empties the slot.
		favorites.onContextItemSelected(Host.contextItem(0, slot.getContextMenuInfo()));
		Host.click(Favorites.numberListView, 2);
		assertEquals("adam@localhost", SharedSettings.getInstance().getFavorites().get(0).number);
		assertEquals("sipuri:", slotText(tabs, 0, 1));

		favorites.onContextItemSelected(Host.contextItem(2, slot.getContextMenuInfo()));
		Intent edit = answer(tabs, contact(adam));
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("adam@localhost", SharedSettings.getInstance().getFavorites().get(0).number);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		favorites.onContextItemSelected(Host.contextItem(1, slot.getContextMenuInfo()));
		assertNull(SharedSettings.getInstance().getFavorites().get(0));
		assertEquals("", slotText(tabs, 0, 2));
	}

	@Test
	public void aCallFromAContactsNumberShowsTheContactsName() throws Exception {
		CallsTest.tabs();
		final Activity screen = CallsTest.ring();
		// The incoming call from 200 matches Bea's number, so her name replaces the number on the
		// call screen.
		assertTrue(Host.waitFor(() -> "Bea".equals(((TextView) screen.findViewById(R.id.calledparty)).getText().toString()), 5));
	}
}
