/*
 * Shows a list screen built from the active profiles plus caller-supplied rows, and binds to the
 * BackgroundEngine service while visible. The constructor creates one
 * FavoriteListServiceConnection, which onResume binds and onPause unbinds. On unbind, onPause also
 * saves profiles through the engine. loadContacts reads engine, so engine must be assigned before
 * it runs. It fills the ListView with a FavoriteListAdapter and a click listener, both given this
 * activity.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FavoriteListActivity extends AppBaseActivity {

	private static final String FAVORITE_LIST_TAG = "Favorites List";
	BackgroundEngine engine;
	ArrayAdapter mArrayAdapter;
	boolean bound;
	boolean returning;
	/**
	 * Static, so every instance shares them; they hold null and -1 until other code assigns them.
	 */
	public static String selectedName = null;
	public static String selectedType = null;
	public static int selectedContactId = -1;
	private static ListView contactList;

	private ServiceConnection serviceConnection;

	/**
	 * Building the connection once lets bindService and unbindService receive the same object.
	 */
	public FavoriteListActivity() {
		bound = false;
		returning = false;
		serviceConnection = new FavoriteListServiceConnection(this);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	final public void loadContacts(String de, String dv) {
		contactList = (ListView) findViewById(R.id.contactlist);
		ArrayList adapterNameList = new ArrayList();
		ArrayList adapterTypeList = new ArrayList();
		for (Profile e : SharedSettings.getInstance().getProfiles()) {
			if (!e.active)
				continue;
			adapterNameList.add(e.AccountName);
			adapterTypeList.add(e.AccountName);
		}
		adapterNameList.add(de);
		adapterTypeList.add(dv);
		// offer a transfer entry while calls are present
		if (engine.getCallControl().getCallInfos().size() > 0) {
			adapterNameList.add(de);
			adapterTypeList.add(getString(R.string.transfertype));
		}
		FavoriteListAdapter adpar = new FavoriteListAdapter(this, adapterNameList,
				adapterTypeList);
		contactList.setAdapter(adpar);
		contactList.setSelector(android.R.color.transparent);
		contactList.setDivider(null);
		contactList.setOnItemClickListener(new FavoriteListItemClickListener(this));
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactslist);
   }

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unbinds only while bound is true and then clears the flag, so a repeated pause does
			// not unbind twice. Profiles are saved only on this path.
			if (this.bound) {
				getApplicationContext().unbindService(serviceConnection);
				bound = false;
				engine.saveProfiles();
			}
			overridePendingTransition(R.anim.hold, R.anim.slideoutbottom);
		}
		catch (Exception e) {

		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, BackgroundEngine.class);
		// Binds on every resume; BIND_AUTO_CREATE creates the service if it is not already
		// running.
		getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// The slide-in animation is skipped when returning is true.
		if (!returning)
			overridePendingTransition(R.anim.slidefrombottom, R.anim.hold);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
