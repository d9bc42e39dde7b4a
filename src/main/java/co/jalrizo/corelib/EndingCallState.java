/*
 * Final step before removal. The call timer stops on entry. The step then waits for the engine's
 * CALL_ENDED or a local END_CALL before handing off to CallRemover, while SHUTDOWN moves to
 * TerminalStep. Other events and call states keep the call here.
 */
package co.jalrizo.corelib;

import java.util.Map;

public final class EndingCallState implements CallStep {

	/**
	 * @param cc
	 *            {@link CallControl}
	 * @param callId
	 *            call id
	 * @return null
	 */
	@Override
	public final CallStep onEnter(CallControl cc, int callId) {
		cc.stopCallTimer(callId);
		return null;
	}

	/**
	 * Checks the event and returns the next state. If null is returned no
	 * state change happens.
	 */
	@Override
	public final CallStep transition(CallControl cc, int callId, IntEvent ev) {
		SharedSettings globalSettings;
		UserPrefsSettings userPrefs;
		try {
			globalSettings = SharedSettings.getInstance();
			userPrefs = globalSettings.getUserPrefs();
			final Map<Integer, CallDisplayInfo> callInfos = cc.getCallInfos();
			final CallDisplayInfo cdi = callInfos.get(callId);
			if (ev.getEventId() == EventId.CALL_STATE) {
				final Events.CallStateChange evt = (Events.CallStateChange) ev;
				if (evt.getCall() == CallState.CALL_ENDED) {
					// No reason code is passed here, unlike the CALL_ENDED branches in the dialing
					// and active steps.
					cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
					return new CallRemover();
				}
			} else if (ev.getEventId() == EventId.END_CALL) {
				cc.endCall(callId);
				cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
				return new CallRemover();
			} else if (ev.getEventId() == EventId.SHUTDOWN) {
				return new TerminalStep();
			}
		} catch (Exception e) {
			cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
			return new CallRemover();
		}
		return null;
	}

}
