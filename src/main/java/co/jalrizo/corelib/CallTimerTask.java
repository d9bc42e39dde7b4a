/*
 * Advances a call's elapsed-time counters each time it runs, and sends the updated CallDisplayInfo
 * to the engine's handler when that call is the active one. The constructor fetches the info once
 * from control.callInfos, so each run changes that shared object in place.
 */
package co.jalrizo.corelib;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * @ingroup acc-management
 * 
 *          Per-call task kicked off by a call timer
 */
final class CallTimerTask implements Runnable {
	final CallControl control;
	CallDisplayInfo displayInfo;
	int callIndex;

	/**
	 * Constructor
	 * 
	 * @param control
	 *            The Call Control instance
	 * @param callIndex
	 *            The index of the call
	 */
	CallTimerTask(final CallControl control, final int callIndex) {
		this.control = control;
		displayInfo = null;
		this.callIndex = callIndex;
		displayInfo = control.callInfos.get(this.callIndex);
	}

	@Override
	public final void run() {

		displayInfo.elapsedSeconds++;

		// After 60 ticks, elapsedSeconds carries into sipCode. For example, going from 59 to 60
		// resets elapsedSeconds to 0 and adds 1 to sipCode; sipCode carries into photoId the same
		// way at 60.
		if (displayInfo.elapsedSeconds == 60) {
			displayInfo.sipCode++;
			displayInfo.elapsedSeconds = 0;
		}
		if (displayInfo.sipCode == 60) {
			displayInfo.photoId++;
			displayInfo.sipCode = 0;
		}

		displayInfo.totalDuration = displayInfo.elapsedSeconds;
		final CallDisplayInfo callDisplayInfo = displayInfo;

		// Calls that are not active keep counting but send nothing.
		if (callIndex == control.getActiveCallId()) {
			if (control.engine.getHandler() != null) {
				final Message msg = control.engine.getHandler().obtainMessage();
				msg.obj = callDisplayInfo;
				control.engine.getHandler().sendMessage(msg);
			}
		}

		//Limit session chat call duration
		SharedSettings.getInstance();
		// In the session chat app, once sipCode reaches 1, this sends an EndCallEvent and
		// schedules DelayedEndCallTask 2000 ms later.
		if (SharedSettings.isSessionChatApp() && displayInfo.sipCode == 1) {
			Events.EndCallEvent evt = new Events.EndCallEvent(callIndex);
			control.engine.sendCommand(evt);
			
			Handler handler = new Handler();	
			handler.postDelayed(new DelayedEndCallTask(this), 2000);					
		}
	}

}
