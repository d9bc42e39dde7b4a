/*
 * Handles an outgoing call between dialing and answer. Engine state events ESTABLISHED, REMOTEHOLD
 * or INACTIVE move it to ActiveCallState, CALL_ENDING to EndingCallState and CALL_ENDED to
 * CallRemover, each after observers are told. A local END_CALL hangs up and removes the call, and
 * SHUTDOWN moves to TerminalStep. Other events keep this step.
 */
package co.jalrizo.corelib;

import java.util.Map;

public final class DialingCallState implements CallStep {

	/**
	 * @brief handle state machine transitions.
	 */
	@Override
	public final CallStep transition(CallControl cc, int callId, IntEvent ev) {
		SharedSettings globalSettings;
		UserPrefsSettings userPrefs;
		try {
			final Map<Integer, CallDisplayInfo> callInfos = cc.getCallInfos();
			final CallDisplayInfo cdi = callInfos.get(callId);
			globalSettings = SharedSettings.getInstance();
			userPrefs = globalSettings.getUserPrefs();
			if (ev.getEventId() == EventId.CALL_STATE) {
				final Events.CallStateChange evt = (Events.CallStateChange) ev;
				// The state code goes to observers as a reason only on the ending and ended
				// branches.
				int stateCode = evt.getStateCode();
				final String remoteUri = evt.getRemoteUri();
				if (evt.getCall() == CallState.ESTABLISHED) {
					cc.informObserverOfStatus(CallState.ESTABLISHED, callId);
					return new ActiveCallState();
				} else if (evt.getCall() == CallState.REMOTEHOLD) {
					cc.informObserverOfStatus(CallState.REMOTEHOLD, callId);
					return new ActiveCallState();
				} else if (evt.getCall() == CallState.INACTIVE) {
					cc.informObserverOfStatus(CallState.INACTIVE, callId);
					return new ActiveCallState();
				} else if (evt.getCall() == CallState.CALL_ENDING) {
					cc.informObserverOfStatusWithReason(CallState.CALL_ENDING,
							callId, stateCode);
					return new EndingCallState();
				} else if (evt.getCall() == CallState.CALL_ENDED) {
					cc.informObserverOfStatusWithReason(CallState.CALL_ENDED,
							callId, stateCode);
					return new CallRemover();
				}
			} else if (ev.getEventId() == EventId.END_CALL) {
				cc.endCall(callId);
				cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
				return new CallRemover();
			} else if (ev.getEventId() == EventId.SHUTDOWN) {
				return new TerminalStep();
			} else {
				return null;
			}
		} catch (Exception e) {
			cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
			return new CallRemover();
		}
		// Reached when a CALL_STATE event has a call state with no branch, which keeps the call in
		// this step.
		return null;
	}

	@Override
	public final CallStep onEnter(CallControl cc, int callId) {
		return null;
	}
}
