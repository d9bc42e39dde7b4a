/*
 * Lists the device contacts that have a non-empty display name and at least one phone number. They
 * are loaded through a support CursorLoader, sorted by name, and can be narrowed by text typed in
 * the action-bar SearchView. The search listeners store the text in searchQuery and restart the
 * loader. onCreateLoader turns that into a filter URI, and onLoadFinished hands the cursor to the
 * nested adapter, which rebuilds its alphabet sections and inserts a header row before each one.
 * Context and options menus start the system insert and edit screens, delete rows, return to an
 * active call, open help or exit. While resumed the fragment binds to BackgroundEngine, and
 * between onStart and onStop it listens for the END_CALL broadcast.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AlphabetIndexer;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnActionExpandListener;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;

import java.util.ArrayList;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ContactsActivity extends SherlockListFragment
implements LoaderManager.LoaderCallbacks{

	ListView listView;	
	AlphabetIndexer indexer;
	public static ArrayList selectedContacts;
	public static ArrayList selectedTypes;
	public static boolean contactsReady = false;
	public static boolean contactsLoadPending;
	
	private final static String CONTACTS_TAG= "Contacts";
	/**
	 * The order must match the SUMMARY_* indexes below, because the adapter and the edit action
	 * read columns by position, for example column 0 as the contact id.
	 */
	static final String[] CONTACTS_PROJECTION = new String[] {

		Contacts._ID, // 0

		Contacts.DISPLAY_NAME, //1

		Contacts.STARRED, //2

		Contacts.TIMES_CONTACTED, // 3

		Contacts.CONTACT_PRESENCE, // 4

		Contacts.PHOTO_ID, // 5

		Contacts.LOOKUP_KEY, // 6 

		Contacts.HAS_PHONE_NUMBER // 7

	};

	static final int SUMMARY_ID_COLUMN_INDEX = 0;

	static final int SUMMARY_NAME_COLUMN_INDEX = 1;

	static final int SUMMARY_STARRED_COLUMN_INDEX = 2;

	static final int SUMMARY_TIMES_CONTACTED_COLUMN_INDEX = 3;

	static final int SUMMARY_PRESENCE_STATUS_COLUMN_INDEX = 4;

	static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 5;

	static final int SUMMARY_LOOKUP_KEY = 6;

	static final int SUMMARY_HAS_PHONE_COLUMN_INDEX = 7;

	/**
	 * Request codes passed to startActivityForResult and checked again in onActivityResult.
	 */
	static final int NEW_CONTACT = 3004;

	static final int EDIT_CONTACT = 3005;

	static final int DELETE_CONTACT = 3006;
	
	Dialog alert;

	final Handler handler = new Handler();


	private ContactsActivity.ContactListItemAdapter adapter = null;

	int loaderId = 1;
	BackgroundEngine engine;
	boolean bound=false;
	/**
	 * Retaining the instance keeps searchQuery and the adapter across configuration changes.
	 * setHasOptionsMenu is needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called at
	 * all.
	 */
	public ContactsActivity() {
		super();
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	
	private OnActionExpandListener actionExpandListener =new OnActionExpandListener() {


		// Collapsing the search view clears the filter and reloads the full, unfiltered list.
		public boolean onMenuItemActionCollapse(MenuItem item) {
			searchQuery = null;
			getSherlockActivity().getSupportLoaderManager().restartLoader(loaderId,  null,  ContactsActivity.this);
			return true;
		}

		public boolean onMenuItemActionExpand(MenuItem item) {
			return true;
		}
	};
	
	private OnQueryTextListener queryTextListener = new OnQueryTextListener(){

		// A null term leaves the current filter unchanged. Returning false lets the SearchView do
		// its default handling.
		public boolean onQueryTextChange(String userEnteredTerm) {
			if (userEnteredTerm != "" && userEnteredTerm != null) {
				searchQuery = userEnteredTerm;
				getSherlockActivity().getSupportLoaderManager().restartLoader(loaderId,  null,  ContactsActivity.this);	
			}
			return false;
		}

		public boolean onQueryTextSubmit(String userEnteredTerm) {
			
			if(userEnteredTerm != "" && userEnteredTerm != null){    			
				searchQuery = userEnteredTerm;
				getSherlockActivity().getSupportLoaderManager().restartLoader(loaderId,  null,  ContactsActivity.this);    	
				} 		
			return false;
		}
		
	};
	
	
	/**
	 * Expects searchView to be set already, as onCreateOptionsMenu and onPrepareOptionsMenu do
	 * before calling it. OR-ing the two flags keeps the item in the action bar and lets it
	 * collapse to an icon. Any exception is swallowed.
	 */
	private void configureSearch(MenuItem menuItem) {
		try {
			MenuItem searchMenuItem = menuItem;
			searchView.setOnQueryTextListener(new SearchQueryListener(this));
			int collapseActionView = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
			int showAsActionAlways = MenuItem.SHOW_AS_ACTION_ALWAYS;
			int showOption = showAsActionAlways | collapseActionView;
			searchMenuItem.setShowAsAction(showOption);
			searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this));
		} catch(Exception ex) {
		}
	}
	
	SearchView searchView;
	String searchQuery;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			searchQuery = null;
			
			this.listView = getListView();
			this.listView.setBackgroundColor(Color.WHITE);
			// A cache color hint of 0 (transparent) stops rows flashing a solid color while
			// scrolling over the white background.
			this.listView.setCacheColorHint(0);
			// setup our adapter 
			this.adapter = new ContactsActivity.ContactListItemAdapter(this, getSherlockActivity(), R.layout.quick_contacts);
			this.listView.setAdapter(this.adapter);
			ColorDrawable gray = new ColorDrawable(getResources().getColor(R.color.liteblue));
			listView.setDivider(gray);
			listView.setDividerHeight(1);
			// Long-pressing a row opens the edit/delete menu built in onCreateContextMenu.
			registerForContextMenu(listView);
			listView.setOnItemClickListener(new ContactItemClickListener(this));

			// Start out with a progress indicator.
			setListShown(false);

			// Start the contacts query.
			getSherlockActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
		} catch (Exception ex) {
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// The list reloads only when the system insert or edit screen returns RESULT_OK. The
		// filter is dropped so the new or changed contact is visible.
		if (requestCode == NEW_CONTACT || requestCode == EDIT_CONTACT) {
			try {
				Activity activity = getSherlockActivity();
				if (resultCode == Activity.RESULT_OK) {
					searchQuery = null;
					getSherlockActivity().getSupportLoaderManager().restartLoader(loaderId,  null,  ContactsActivity.this);
					listView.invalidateViews();
				}
			} catch(Exception ex) {
			}
		}
	}




	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	/**
	 * Opens the system insert-contact screen. The result comes back to onActivityResult under
	 * NEW_CONTACT.
	 */
	public void onContactClick(View view){
		Intent intent = new Intent(Intent.ACTION_INSERT, 
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, NEW_CONTACT);
	}   


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		try {
			// info.position counts header rows. ListView.getItemAtPosition goes through the
			// adapter's getItem, which maps it to the right cursor row before column 0 (the
			// contact _ID) is read.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

			switch (item.getItemId()) {

			case 0:
				Intent intent = new Intent(Intent.ACTION_EDIT, 
						ContactsContract.Contacts.CONTENT_URI);
				final String id = ((Cursor) ((ListView) info.targetView.getParent())
						.getItemAtPosition(info.position)).getString(0);
				// Example: id "42" gives the contact URI with "/42" appended, which the edit
				// screen opens.
				intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id));
				startActivityForResult(intent, EDIT_CONTACT);
				return true;


			case 1:
				// One ContactDeleteListener handles both dialog buttons and receives the menu info
				// that identifies the row.
				DialogInterface.OnClickListener deleteContactListener = new ContactDeleteListener(this,info);
				AlertDialog alert = new AlertDialog.Builder(getSherlockActivity()).setIcon(R.drawable.alert_dialog_icon)
						.setTitle("Delete Contact?")
						.setPositiveButton(R.string.alert_dialog_ok, deleteContactListener)
						.setNegativeButton("Cancel", deleteContactListener)
						.show();
				return true;
			default:
				return super.onContextItemSelected(item);

			}
		} catch(Exception ex) {
		}
		return false;

	} 




	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		contextMenu.add( 0, 0,  0, this.getResources().getString(R.string.editcontact));
		contextMenu.add( 0, 1,  0, this.getResources().getString(R.string.deletecontact));
	}



	/**
	 * With searchQuery "ann" the query goes to CONTENT_FILTER_URI with "ann" appended; otherwise
	 * it goes to the full CONTENT_URI. Sorting by display name is required because AlphabetIndexer
	 * assumes the cursor is ordered by the indexed column. Any other loader id gets null.
	 */
	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		Uri baseUri;
		if (searchQuery != null) {
			baseUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
					Uri.encode(searchQuery));

		} else {
			baseUri = Contacts.CONTENT_URI;
		}

		// Only contacts with a non-empty name and at least one phone number
		return loaderId == this.loaderId
		? new CursorLoader(getSherlockActivity(), 
				baseUri,
				CONTACTS_PROJECTION, "((" + ContactsContract.Contacts.DISPLAY_NAME
				+ " NOTNULL) AND ("
				+ ContactsContract.Contacts.HAS_PHONE_NUMBER
				+ "=1) AND ("
				+ ContactsContract.Contacts.DISPLAY_NAME
				+ " != '' ))", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC")
				: null;


	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		try {
			Context context = getSherlockActivity().getSupportActionBar().getThemedContext();
			
			menuInflater.inflate(R.menu.contactsmenu, menu);
			MenuItem searchMenuItem = menu.findItem(R.id.search_menu);

			// The SearchView is built from the action bar's themed context so it matches the bar's
			// styling, and it becomes the search item's action view.
			searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
			searchMenuItem.setActionView(searchView);
			configureSearch(searchMenuItem);
			
		} catch(Exception ex) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops the SearchView so the retained fragment does not keep a view from the destroyed
		// layout.
		searchView = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Only the contacts loader is handled. swapCursor rebuilds the adapter's sections, and
		// fast scroll then uses its SectionIndexer for letter jumps. The list is shown with
		// animation only if the fragment is resumed.
		Cursor result = (Cursor) data;
		try {
			if (loader.getId() == this.loaderId) {

				// The list should now be shown.
				if (adapter != null) {
					this.adapter.swapCursor(result);
					listView.setFastScrollEnabled(true);
					listView.setScrollingCacheEnabled(true);
				}
				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}
			}
		} catch(Exception ex) {
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (adapter != null) {

			// Passing null releases the old cursor. The adapter then clears its section maps but
			// keeps its old sectionIndices.
			adapter.swapCursor(null);

		}

	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int option = item.getItemId();
			// The options are told apart by menu item id; any id not listed falls through to the
			// superclass.
			if (option == R.id.add_contact_menu) {
				Intent intent = new Intent(Intent.ACTION_INSERT, 
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, NEW_CONTACT);
				return true;
			}
			else if(option == R.id.back_to_call)
			{
				Intent switchToCallIntent = new Intent(getSherlockActivity(), CallScreen.class);
				switchToCallIntent.putExtra("dial", false);
				getSherlockActivity().startActivity(switchToCallIntent);
				return true;
			}
			else if(option == R.id.help_menu) {
				// When the whitelabel string is exactly "No" the Help class is started directly.
				// Otherwise a component named after the running package plus ".Help" is started.
				if (getString(R.string.whitelabel).equals("No")) {
					Intent helpintent = new Intent(getSherlockActivity(), Help.class);
					getSherlockActivity().startActivity(helpintent);
				} else {
					Intent helpActivity = new Intent();
					helpActivity.setComponent(new ComponentName(getSherlockActivity().getPackageName(), getSherlockActivity().getPackageName() + ".Help"));
					startActivity(helpActivity);      						
				}
				return true;
			}
			else if (option == R.id.exit_menu) {
				SharedSettings settings = SharedSettings.getInstance();
				// Sends one ExitEvent per profile through the bound engine, then broadcasts the
				// app-wide stop action.
				for (Profile profile : settings.getProfiles()) {
					ExitEvent e = new ExitEvent(profile.ProfileId);
					engine.sendEvent(e);
				}
				getSherlockActivity().sendBroadcast(new Intent("co.jalrizo.corelib.ACTION_STOP_APP"));
				return true;
			}
			else
			{
				return super.onOptionsItemSelected(item);
			}
		} catch(Exception ex) {
		}
		return false;
	}

	private ServiceConnection serviceConnection = new ContactsServiceConnection(this);

	@Override
	public void onPause() {
		super.onPause();
		try {
			if(bound){
				getSherlockActivity().getApplicationContext().unbindService(serviceConnection);
				bound=false;
			}
		} catch(Exception ex) {
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		try {
			// back_to_call is shown only when the engine reports at least one call; if the engine
			// is not bound yet, the item is left as it was.
			if(engine!=null)
			{

				int collen = engine.getCallControl().getCallInfos().size();
				if (collen > 0)
				{	
					menu.findItem(R.id.back_to_call).setEnabled(true).setVisible(true);
				}
				else
				{
					menu.findItem(R.id.back_to_call).setEnabled(false).setVisible(false);
				}
			}
			
			MenuItem searchMenuItem = menu.findItem(R.id.search_menu); 
			// Takes the SearchView back from the menu item and configures it again each time the
			// menu is prepared.
			searchView = (SearchView)searchMenuItem.getActionView();		
			configureSearch(searchMenuItem);


		} catch(Exception ex) {
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			Intent intent = new Intent(getSherlockActivity(), BackgroundEngine.class);  				
			getSherlockActivity().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			// When a contact list launch is pending, ContactListLauncher runs 300 ms later on the
			// main thread rather than immediately inside onResume.
			if (contactsLoadPending) {
				Handler handler = new Handler();

				handler.postDelayed(new ContactListLauncher(this), 300);
			}
		} catch(Exception ex) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("co.jalrizo.corelib.action.END_CALL");
		// Registered here and unregistered in onStop; the two calls must stay paired, because
		// unregistering a receiver that is not registered throws.
		getSherlockActivity().registerReceiver(endCallReceiver, filter);
	}

	@Override
	public void onStop(){
		super.onStop();
		getSherlockActivity().unregisterReceiver(endCallReceiver);
	}

	private BroadcastReceiver endCallReceiver = new ContactsChangeReceiver(this);

	/**
	 * Cursor adapter listing the device contacts with an alphabetical header row
	 * in front of each section.
	 */
	static final class ContactListItemAdapter extends ResourceCursorAdapter implements SectionIndexer {

		/**
		 * getViewTypeCount returns TYPE_COUNT so the ListView recycles header views only as
		 * headers and contact rows only as rows.
		 */
		private static final int TYPE_COUNT = 2;
		private static final int TYPE_HEADER = 1;
		private static final int TYPE_NORMAL = 0;

		/**Start position of each section in the list, header rows included.*/
		private Map sectionStarts;
		/**Number of headers in front of each section.*/
		private Map sectionOffsets;
		/**Sections that contain at least one contact.*/
		private int[] sectionIndices;

		/**Constructor.*/
		public ContactListItemAdapter(ContactsActivity activity, Context context, int layout) {
			super(context, layout, null, 0);
			this.activity = activity;
		}

		@Override
		public final boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public final void bindView(View itemView, Context context, Cursor cursor) {

			// The holder made in newView is reused. The name is copied into its buffer, so no new
			// String is created for each row bound.
			final ContactViewHolder holder = (ContactViewHolder) itemView.getTag();

			final TextView nameView = holder.nameText;
			nameView.setTextColor(Color.BLACK);


			nameView.setTextAppearance(context, R.style.boldText);


			cursor.copyStringToBuffer(ContactsActivity.SUMMARY_NAME_COLUMN_INDEX, holder.buffer);
			int size = holder.buffer.sizeCopied;
			nameView.setText(holder.buffer.data, 0, size);

			cursor.getLong(ContactsActivity.SUMMARY_ID_COLUMN_INDEX);
			cursor.getString(ContactsActivity.SUMMARY_LOOKUP_KEY);
		}

		@Override
		public final int getCount() {

			// The count is the cursor rows plus one header per section that is present. An empty
			// cursor gives 0, so no position lookup runs and sectionIndices, still null before the
			// first non-null cursor, is never read.
			return super.getCount() == 0 ? 0 : super.getCount() + sectionIndices.length;
		}

		@Override
		public final Object getItem(int position) {
			// A contact row at list position p maps to cursor row p minus the headers before its
			// section minus its own header. Example: with rows Adam, Alice, Bob, Carl, position 4
			// is in section B (offset 1), so 4-1-1 gives cursor row 2, Bob. Headers return null.
			return getItemViewType(position) == TYPE_NORMAL ? super.getItem(position
					- ((Integer) sectionOffsets.get(Integer.valueOf(getSectionForPosition(position)))).intValue()
					- 1) : null;
		}


		@Override
		public final int getItemViewType(int position) {
			// A position is a header when it equals the start position of its own section.
			return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_HEADER
					: TYPE_NORMAL;
		}

		/**
		 * Returns the position of the header element, given the given section
		 */
		@Override
		public final int getPositionForSection(int section) {
			// An existing section's header sits at the indexer's first cursor row for it plus its
			// offset; for example, B gives 2+1=3. A missing section goes to the next present
			// section's header, or to getCount() past the last one; with sections A–C, D gives 7.
			int result = 0;
			if (sectionOffsets.containsKey(Integer.valueOf(section))) {
				result = activity.indexer.getPositionForSection(section) + ((Integer) sectionOffsets.get(Integer.valueOf(section))).intValue();
			} else {
				int i = 0;
				final int len = sectionIndices.length;
				for (; i < len && section > sectionIndices[i]; ++i);

				// Section does not exist, move to the right until the next existing section is
				// found
				result = i == len ? getCount() : activity.indexer.getPositionForSection(sectionIndices[i])
						+ ((Integer) sectionOffsets.get(Integer.valueOf(sectionIndices[i]))).intValue();
			}

			return result;
		}

		@Override
		public final int getSectionForPosition(int position) {
			// Scans the adjusted starts in ascending order and returns the last section whose
			// start is at or before the position. Position 4 passes A(0) and B(3) but not C(5), so
			// it gives B. At least one section must exist, or i-1 would be -1.
			int result = 0;
			int i = 0;
			for (final int len = sectionIndices.length; i < len
			&& position >= ((Integer) sectionStarts.get(Integer.valueOf(sectionIndices[i]))).intValue(); ++i);

			result = sectionIndices[i - 1];

			return result;
		}

		@Override
		public final Object[] getSections() {
			return activity.indexer.getSections();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View result = null;

			// The header layout is inflated only when no recycled view is passed in. Its text is
			// the indexer's letter for the section.
			if (getItemViewType(position) == TYPE_HEADER) {
				if (convertView == null) {
					result = activity.getSherlockActivity().getLayoutInflater().inflate(R.layout.header, parent, false);
				} else {
					result = convertView;
				}
				final TextView sectionHeader = (TextView) result.findViewById(R.id.header);
				sectionHeader.setText((String) getSections()[getSectionForPosition(position)]);
			} else {
				// Contact rows are delegated to the cursor adapter with the header-adjusted cursor
				// position, the same mapping as getItem.
				result = super.getView(position
						- ((Integer) sectionOffsets.get(Integer.valueOf(getSectionForPosition(position)))).intValue()
						- 1, convertView, parent);
			}
			return result;
		}

		@Override
		public final int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public final boolean isEnabled(int position) {
			return getItemViewType(position) != TYPE_HEADER;
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View v = super.newView(context, cursor, parent);
			final ContactViewHolder holder = new ContactViewHolder();
			holder.nameText = (TextView) v.findViewById(R.id.name);	

			v.setTag(holder);
			return v;
		}

		@Override
		public final Cursor swapCursor(Cursor newCursor) {
			// The old maps are cleared even when the new cursor is null. Only a non-null cursor
			// rebuilds the indexer and the section data.
			if (sectionStarts != null) {
				sectionStarts.clear();
			}
			if (sectionOffsets != null) {
				sectionOffsets.clear();
			}
			if (newCursor != null) {
				activity.indexer = new AlphabetIndexer(newCursor,
						newCursor.getColumnIndex(Contacts.DISPLAY_NAME),
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				sectionStarts = new TreeMap();
				sectionOffsets = new HashMap();

				// Walking the rows backwards leaves each section mapped to its lowest row. For
				// Adam, Alice, Bob, Carl that gives A→0, B→2, C→3.
				for (int i = newCursor.getCount() - 1; i >= 0; --i) {

					sectionStarts.put(activity.indexer.getSectionForPosition(i), Integer.valueOf(i));
				}

				int sectionNum = 0;
				// The TreeMap keeps section keys ascending, so the offset of each section is the
				// number of headers before it (A 0, B 1, C 2) and sectionIndices is sorted.
				sectionIndices = new int[sectionStarts.keySet().size()];
				for (final Iterator it = sectionStarts.keySet().iterator(); it.hasNext(); ++sectionNum) {
					final Integer curEntry = (Integer) it.next();
					sectionOffsets.put(curEntry, Integer.valueOf(sectionNum));
					sectionIndices[sectionNum] = curEntry.intValue();

				}

				// Adding the offset turns each start into the list position of its header. In the
				// example, A 0, B 3, C 5 across 7 list rows.
				for (final Iterator it = sectionStarts.keySet().iterator(); it.hasNext();) {
					final Integer curEntry = (Integer) it.next();
					sectionStarts.put(
							curEntry,
							Integer.valueOf(((Integer) sectionStarts.get(curEntry)).intValue()
									+ ((Integer) sectionOffsets.get(curEntry)).intValue()));
				}

			}
			return super.swapCursor(newCursor);
		}

		/**the activity of the <code>ListFragment</code> that built this <code>ListAdapter</code>*/
		final ContactsActivity activity;

	}
}
