/*
 * Shows the recents as a list with the newest party first, by reading the shared recents from its
 * end through summaryAt; each row describes a party's newest call. Tapping a row calls the party
 * back. With more than one account, it goes through the account chooser first and holds the call
 * in pendingCall until onResume finds reloadPending set. A row's arrow opens the party's calls
 * grouped by date. The context menu deletes a party and the options menu clears all. Each change
 * is saved through the engine and the list is rebuilt.
 */
package co.jalrizo.corelib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The call history tab: the recent calls grouped per party, newest first.
 * The recents list keeps the parties oldest first and each party's calls newest first.
 */
public class History extends SherlockListFragment {

	/**
	 * Static flag that onResume checks and clears. When it is set and a call is held, the held
	 * call is placed.
	 */
	public static boolean reloadPending = false;

	BackgroundEngine engine;
	/**
	 * onPause unbinds only while this is true, then clears it.
	 */
	boolean bound = false;
	private CallDetail pendingCall = null;
	private ServiceConnection serviceConnection = new HistoryServiceConnection(this);

	/** The party shown at a list position. */
	final CallSummary summaryAt(int position) {
		ArrayList<CallSummary> recents = SharedSettings.getInstance().getRecents();
		// Position 0 maps to the last element: with three parties, position 0 reads index 2.
		return recents.get(recents.size() - 1 - position);
	}

	final void reload() {
		// A new adapter is built on each reload, so the rows always reflect the current list.
		setListAdapter(new HistoryAdapter(this, SharedSettings.getInstance().getRecents()));
	}

	/** Stores the recents list as it now stands, and shows it. */
	final void saveRecents() {
		// Needs the engine to be set, since the engine does the saving.
		engine.saveRecents();
		reload();
	}

	/** Calls the party of a history entry back. */
	final void callBack(CallDetail cd) {
		// Passes the entry's name, type label, contact id (narrowed to int) and number.
		MakeCall.placeCall(cd.a, cd.i, (int) cd.q, cd.b, getSherlockActivity(), engine);
	}

	/** Opens the calls of the party at a list position. */
	final void openDetail(int position) {
		CallSummary summary = summaryAt(position);
		HashMap<String, ArrayList<CallDetail>> dateMap = new HashMap<String, ArrayList<CallDetail>>();
		ArrayList<String> dates = new ArrayList<String>();
		// Walks the calls from oldest to newest, because they are stored newest first. Calls [Tue,
		// Mon, Mon] are visited as Mon, Mon, Tue, which gives the dates [Mon, Tue].
		for (int i = summary.calls.size() - 1; i >= 0; i--) {
			CallDetail cd = summary.calls.get(i);
			String date = DateFormat.getDateInstance().format(cd.f);
			if (!dateMap.containsKey(date)) {
				dateMap.put(date, new ArrayList<CallDetail>());
				dates.add(date);
			}
			dateMap.get(date).add(cd);
		}
		// The detail screen reads these static fields, so they must be set before it starts.
		CallDetailActivity.callDetails = summary.calls;
		CallDetailActivity.SetDateMap(dateMap);
		CallDetailActivity.SetDateArray(dates);
		startActivity(new Intent(getSherlockActivity(), CallDetailActivity.class));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = getListView();
		// The empty view is added beside the list so that it shows while there are no recents.
		View empty = getSherlockActivity().getLayoutInflater().inflate(R.layout.empty_recents, null);
		((ViewGroup) list.getParent()).addView(empty);
		list.setEmptyView(empty);
		registerForContextMenu(list);
		setHasOptionsMenu(true);
		reload();
	}

	/**
	 * Calls the party back; with several accounts, once the user has chosen the account.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Calls back using the party's newest call.
		CallDetail cd = summaryAt(position).calls.get(0);
		// With more than one account the user picks one first, and onResume places the held call
		// afterwards.
		if (SharedSettings.getInstance().getProfiles().size() > 1) {
			pendingCall = cd;
			Intent intent = new Intent(getSherlockActivity(), TopLevelAccounts.class);
			intent.putExtra("drop", false);
			intent.putExtra("historyLaunch", true);
			startActivity(intent);
		} else if (SharedSettings.getInstance().getActiveProfile() != null) {
			callBack(cd);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, getString(R.string.deletecall));
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu position goes through summaryAt, so it removes the party shown at that row.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		SharedSettings.getInstance().getRecents().remove(summaryAt(position));
		saveRecents();
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.historymenu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_menu) {
			new AlertDialog.Builder(getSherlockActivity()).setTitle(R.string.deleteallcalls)
					.setMessage(R.string.deleteallcallsquery)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Empties the shared list itself, then saves it and shows it.
							SharedSettings.getInstance().getRecents().clear();
							saveRecents();
						}
					}).setNegativeButton("Cancel", null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE creates the engine service if it is not already running.
		getSherlockActivity().getApplicationContext().bindService(
				new Intent(getSherlockActivity(), BackgroundEngine.class), serviceConnection, Context.BIND_AUTO_CREATE);
		// The flag is cleared even when no call is waiting.
		if (reloadPending) {
			reloadPending = false;
			if (pendingCall != null) {
				callBack(pendingCall);
				pendingCall = null;
			}
		}
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bound) {
			getSherlockActivity().getApplicationContext().unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * Rows of the history: direction of the last call, party, time, type and number of calls.
	 */
	static final class HistoryAdapter extends ArrayAdapter<CallSummary> {
		final History history;

		HistoryAdapter(History history, ArrayList<CallSummary> recents) {
			super(history.getSherlockActivity(), R.layout.recents_row, recents);
			this.history = history;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row each time rather than reusing convertView.
			View row = history.getSherlockActivity().getLayoutInflater().inflate(R.layout.recents_row, parent, false);
			CallSummary summary = history.summaryAt(position);
			CallDetail cd = summary.calls.get(0);
			ImageView direction = (ImageView) row.findViewById(R.id.calldirection);
			// Both outgoing types get the outgoing icon and both incoming types the incoming icon;
			// any other type is drawn as missed.
			if (cd.e == CallType.OUTGOING || cd.e == CallType.SECOND_OUTGOING) {
				direction.setImageResource(R.drawable.outgoing_call);
			} else if (cd.e == CallType.INCOMING || cd.e == CallType.SECOND_INCOMING) {
				direction.setImageResource(R.drawable.incoming_call);
			} else {
				direction.setImageResource(R.drawable.missed_call);
			}
			// Falls back from the name to the number, and then to the "unknown" text when both are
			// empty.
			String name = cd.a != null && !cd.a.equals("") ? cd.a : cd.b;
			((TextView) row.findViewById(R.id.recents_name)).setText(name != null && !name.equals("") ? name
					: history.getString(R.string.unknown));
			((TextView) row.findViewById(R.id.recents_time)).setText(DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.SHORT).format(cd.f));
			((TextView) row.findViewById(R.id.recents_type)).setText(cd.i);
			((TextView) row.findViewById(R.id.recents_numcalls)).setText(summary.calls.size() + " "
					+ history.getString(R.string.calls));
			// The listener keeps the row's position, so the arrow opens that party's calls.
			row.findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					history.openDetail(position);
				}
			});
			return row;
		}
	}
}
