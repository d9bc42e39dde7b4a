/*
 * Screen for an attended transfer, which lists the target held in the static transferTarget.
 * onCreate builds a two-row list and passes row clicks to a separate listener. onResume binds the
 * background engine service through a connection object and slides the screen in. onPause unbinds
 * the service if it is bound and slides the screen out. Leaving through back or pause sets a flag
 * so the call screen skips its entry animation.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class AttendedTransfer extends AppBaseActivity {

	
	private static final String ATTENDED_TAG = "Attended Transfer";
	private static ListView attendedList;
	/**
	 * The static call ids and target are set by the caller before this screen starts, because
	 * onCreate reads transferTarget directly.
	 */
	public static int currentCallId;
	public static String transferTarget;
	public static int otherCallId;
	BackgroundEngine engine;
	/**
	 * Guards the unbind in onPause so the service is only unbound when this screen has it bound.
	 */
	boolean serviceBound = false;
	private boolean skipEnterAnimation = false;
	ArrayAdapter mArrayAdapter;
	private ServiceConnection serviceConnection = new AttendedTransferConnection(this);
	
	@Override
	public void onBackPressed() {
		// The flag is set before the screen closes, so the call screen sees it when it comes back.
		CallScreen.skipEntryAnimation = true;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.attendedtransferlist);
		final String target = AttendedTransfer.transferTarget;
		String transferType = getString(R.string.transfertype);
		attendedList = (ListView)this.findViewById(R.id.attendedlist);

		ArrayList<String> leftTexts = new ArrayList<String>();
		ArrayList<String> rightTexts = new ArrayList<String>();
		SharedSettings.getInstance();
		// Both lists get two entries each, so row 0 is blank and row 1 pairs the target with the
		// transfer type label.
		leftTexts.add("");
		leftTexts.add(transferTarget);
		rightTexts.add("");
		rightTexts.add(transferType);

		TransferListAdapter adapter = new TransferListAdapter(this, leftTexts, rightTexts );
		attendedList.setAdapter(adapter);
		// A transparent selector and no divider make tapping a row show no highlight or
		// separators.
		attendedList.setSelector(android.R.color.transparent);
		attendedList.setDivider(null);
		attendedList.setOnItemClickListener(new AttendedTransferItemClickListener(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		CallScreen.skipEntryAnimation = true;
		// Swallows any exception from unbinding or the transition, so onPause never fails.
		try{
			if(serviceBound) {
				// Unbinds on the application context because that is the context the service was
				// bound on in onResume.
				this.getApplicationContext().unbindService(serviceConnection);
				serviceBound = false;
			}
			overridePendingTransition(R.anim.hold, R.anim.slideoutbottom);
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent bindIntent = new Intent(this, BackgroundEngine.class);
		// Binds again on each resume, with BIND_AUTO_CREATE starting the engine if it is not
		// already running.
		this.getApplicationContext().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		if (!skipEnterAnimation )
		{
			overridePendingTransition(R.anim.slidefrombottom, R.anim.hold);
		}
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
