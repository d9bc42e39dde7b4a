/*
 * Ends one call in the call state machine. On entry it silences local ringing and vibration,
 * restores normal audio, stops the call's timer, records the call in recents, and drops its info,
 * state and group entries. If another call exists, that call becomes active and its observer is
 * told its state. When no calls remain, it clears the shared call flags and dismisses the call
 * screen. If anything throws, the catch block redoes the bookkeeping without the audio cleanup or
 * the observer update.
 */
package co.jalrizo.corelib;

import android.os.Build;

import java.util.Iterator;

public final class CallRemover implements CallStep {

	@Override
	public CallStep onEnter(CallControl cm, int callId) {
		boolean madeChange = false;
		try {
			if (Build.VERSION.SDK_INT >= 12) {
				cm.getEngine().acquireWifiLockIfAwake();
			}

			// Removes local ringing if set
			cm.stopLocalRinging();
			cm.getEngine().getVibrator().cancel();
			cm.getEngine().setAudioMode(AudioModeType.NORMAL);
			cm.getEngine().setSpeakerphone(false);
			cm.getEngine().stopRingtone();

			cm.stopCallTimer(callId);

			// Read before the remove below, so recents receives the entry rather than null.
			CallDisplayInfo removedCall = cm.getCallInfos().get(callId);
			cm.addRecent(removedCall);
			int otherCallID = cm.findOtherCallId(callId);

			// Check wait state
			if (otherCallID != -1) {
				cm.setActiveCallId(otherCallID);
			}

			cm.getCallInfos().remove(Integer.valueOf(callId));
			cm.getCallStates().remove(Integer.valueOf(callId));

			if (otherCallID != -1) {
				// Runs after removal but looks up otherCallID, which is still in the map, so the
				// observer gets the surviving call's own state.
				cm.informObserverOfStatus(cm.getCallInfos().get(otherCallID).callState,
						otherCallID);
			}

			boolean groupRemoved = false;
			// Only the first group whose id equals the call id is removed; the flag ends the loop
			// right after.
			for (Iterator<CallGroup> i = cm.getCallGroups().iterator(); i.hasNext() && !groupRemoved;) {
				CallGroup g = i.next();
				if (g.groupId == callId) {
					i.remove();
					groupRemoved = true;
				}
			}

			// Clear screen
			if (cm.getCallInfos().size() == 0) {
				SharedSettings.getInstance().callActive = false;
				SharedSettings.getInstance().transferPending = false;
				cm.updateCallScreen(CallState.DISMISS, callId);
				CallControl.onNoCallsLeft();
			}
		} catch (Exception ex) {
			// Removal without the ringing cleanup and without resuming the
			// other call
			if (Build.VERSION.SDK_INT >= 12) {
				cm.getEngine().acquireWifiLockIfAwake();
			}

			CallDisplayInfo removedCall = cm.getCallInfos().get(callId);
			cm.addRecent(removedCall);
			int otherCallID = cm.findOtherCallId(callId);
			if (otherCallID != -1) {
				cm.setActiveCallId(otherCallID);
			}

			cm.getCallInfos().remove(Integer.valueOf(callId));
			cm.getCallStates().remove(Integer.valueOf(callId));

			for (Iterator<CallGroup> i = cm.getCallGroups().iterator(); i.hasNext() && !madeChange;) {
				CallGroup g = i.next();
				if (g.groupId == callId) {
					i.remove();
					madeChange = true;
				}
			}

			if (cm.getCallInfos().size() == 0) {
				SharedSettings.getInstance().callActive = false;
				SharedSettings.getInstance().transferPending = false;
				cm.updateCallScreen(CallState.DISMISS, callId);
				CallControl.onNoCallsLeft();
			}
		}
		// Null means entering this step chains to nothing; the next step comes only from
		// transition.
		return null;
	}

	@Override
	public CallStep transition(CallControl cm, int callID, IntEvent event) {
		if (event.getEventId() == EventId.SHUTDOWN) {
			return new TerminalStep();
		}
		return new IdleCallState();

	}

}
