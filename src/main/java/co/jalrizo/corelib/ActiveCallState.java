/*
 * Handles a connected call. Engine call-state events are relayed to observers through CallControl,
 * and user actions (transfer, hold, mute, DTMF, merge, split, end) are forwarded to CallControl.
 * transition returns null to stay in this step, or the next CallStep. onEnter marks the call
 * established, silences ringing and vibration, applies the user's audio mode and starts the call
 * timer. The instance fields carry the remote identity from an ALERTING alert to the next
 * ESTABLISHED event. An exception in either method reports CALL_ENDED and returns CallRemover.
 */
package co.jalrizo.corelib;

import android.os.Vibrator;

import java.util.Map;

public final class ActiveCallState implements CallStep {

	/**
	 * Set by an ALERTING alert and cleared once the stored name and number are copied into the
	 * display info on ESTABLISHED; while false, ESTABLISHED events leave the display text as it
	 * is.
	 */
	private boolean pendingDisplayName = false;
	private String displayName;
	private String number;
	private boolean referring = false;

	/**
	 * Dispatches first on the event id, then on the call state inside state events; a call state
	 * with no branch falls through to the null at the end.
	 */
	@Override
	public final CallStep transition(CallControl cc, int callId, IntEvent ev) {
		SharedSettings globalSettings;
		UserPrefsSettings userPrefs;
		try {
			// The display info is looked up once and shared by the branches below; if the entry is
			// missing, the first write to it throws and the catch block ends the call.
			final Map<Integer, CallDisplayInfo> callInfos = cc.getCallInfos();
			final CallDisplayInfo callDisplayInfo = callInfos.get(callId);
			globalSettings = SharedSettings.getInstance();
			userPrefs = globalSettings.getUserPrefs();
			if (ev.getEventId() == EventId.CALL_STATE) {
				final Events.CallStateChange evt = (Events.CallStateChange) ev;
				int stateCode = evt.getStateCode();
				final String remoteUri = evt.getRemoteUri();
				// The timer stops before the step changes, and no status goes to observers on this
				// branch, unlike CALL_ENDED below.
				if (evt.getCall() == CallState.CALL_ENDING) {
					cc.stopCallTimer(callId);
					return new EndingCallState();
				} else if (evt.getCall() == CallState.ESTABLISHED) {
					// Applies the identity saved from ALERTING: a non-empty display name becomes
					// the dialed text, otherwise the number; e.g. name "" and number N give
					// dialedText N and numberText N.
					if (pendingDisplayName == true) {
						if (!displayName.equals("")) {
							callDisplayInfo.dialedText = displayName;
						} else {
							callDisplayInfo.dialedText = number;
						}
						callDisplayInfo.numberText = number;
						pendingDisplayName = false;
					}
					cc.informObserverOfStatus(CallState.ESTABLISHED, callId);
					return null;
				} else if (evt.getCall() == CallState.LOCALHOLD) {
					cc.informObserverOfStatus(CallState.LOCALHOLD, callId);
					return null;
				} else if (evt.getCall() == CallState.REMOTEHOLD) {
					cc.informObserverOfStatus(CallState.REMOTEHOLD, callId);
					return null;
				} else if (evt.getCall() == CallState.CALL_ENDED) {
					cc.stopCallTimer(callId);
					// The event's state code is passed as the reason, and the timer is stopped
					// first.
					cc.informObserverOfStatusWithReason(CallState.CALL_ENDED,
							callId, stateCode);
					return new CallRemover();
				} else if (evt.getCall() == CallState.REFERRING) {
					referring = true;
					cc.informObserverOfStatus(CallState.REFERRING, callId);
					return null;
				} else if (evt.getCall() == CallState.INACTIVE) {
					cc.informObserverOfStatus(CallState.INACTIVE, callId);
					return null;
				} else if (evt.getCall() == CallState.REFER_PROGRESSING) {
					cc.informObserverOfStatus(CallState.REFER_PROGRESSING,
							callId);
					return null;
				}

				// the call was referred away: end it and the other call, if any
				else if (evt.getCall() == CallState.REFERRED) {
					cc.informObserverOfStatus(CallState.REFERRED, callId);
					// Ends this call first, then looks for a second call, where -1 means none;
					// CALL_ENDED is reported only for this call id.
					cc.endCall(callId);
					final int otherCall = cc.findOtherCallId(callId);
					if (otherCall != -1) {
						cc.endCall(otherCall);
					}
					cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
					return new CallRemover();
				} else if (evt.getCall() == CallState.REFER_FAILED) {
					cc.informObserverOfStatusWithReason(CallState.REFER_FAILED,
							callId, stateCode);
					return null;
				}
			} else if (ev.getEventId() == EventId.CALL_STATE_ALERT) {
				final Events.CallStateChangeAlert evt = (Events.CallStateChangeAlert) ev;

				if (evt.getCall() == CallState.ALERTING) {
					// keep the remote identity until the call is established
					pendingDisplayName = true;
					displayName = evt.getDisplayName();
					number = evt.getRemoteUri();
					return null;

				} else if (evt.getCall() == CallState.REPLACEDCALL) {
					// A replaced call takes the new party's identity at once instead of waiting
					// for ESTABLISHED, and observers get ESTABLISHED for it.
					final String displayName = evt.getDisplayName();
					final String remoteUri = evt.getRemoteUri();
					if (!displayName.equals("")) {
						callDisplayInfo.dialedText = displayName;
					} else {
						callDisplayInfo.dialedText = remoteUri;
					}
					callDisplayInfo.numberText = remoteUri;
					cc.informObserverOfStatus(CallState.ESTABLISHED, callId);
					return null;
				}
			} else if (ev.getEventId() == EventId.TRANSFER_CALL) {
				final Events.TransferCall evt = (Events.TransferCall) ev;
				// Only starts the transfer; its outcome arrives later through the REFERRED and
				// REFER_FAILED branches above.
				cc.referCall(evt.getTarget(), callId, evt.isAttended(),
						evt.getOtherCallId());
				return null;
			}
			// updates the displayed party after this call was referred
			else if (ev.getEventId() == EventId.REFER_CALL) {
				final CallDisplayInfo callInfo = callInfos.get(callId);
				final Events.ReferEvent evt = (Events.ReferEvent) ev;
				final String referTo = evt.getAccountName();
				final String referedNumber = evt.getReferTo();
				// A non-empty account name wins over the refer-to number for the dialed text; the
				// number always becomes numberText.
				if (!referTo.equals("")) {
					callInfo.dialedText = referTo;
				} else {
					callInfo.dialedText = referedNumber;
				}
				callInfo.numberText = referedNumber;
				cc.informObserverOfStatus(CallState.ESTABLISHED, callId);
				return null;
			} else if (ev.getEventId() == EventId.HOLD) {
				// Hold, mute, DTMF, merge and split are passed straight to CallControl and keep
				// this step.
				cc.holdCall(callId);
				return null;
			} else if (ev.getEventId() == EventId.UNHOLD) {
				cc.unholdCall(callId);
				return null;
			} else if (ev.getEventId() == EventId.MUTE) {
				cc.muteCall(true, callId);
				return null;
			} else if (ev.getEventId() == EventId.UNMUTE) {
				cc.muteCall(false, callId);
				return null;
			} else if (ev.getEventId() == EventId.DTMF_DIGIT) {
				final DtmfDigitEvent evt = (DtmfDigitEvent) ev;
				final int digit = evt.getDigit();
				cc.sendDtmf(callId, digit);
				return null;
			} else if (ev.getEventId() == EventId.DTMF_STOP) {
				cc.stopDtmf(callId);
				return null;
			} else if (ev.getEventId() == EventId.MERGE_CALL) {
				cc.mergeCall(callId);
				return null;
			} else if (ev.getEventId() == EventId.SPLIT_CALL) {
				cc.splitCall(callId);
				return null;
			} else if (ev.getEventId() == EventId.END_CALL) {
				// A local hang-up reports CALL_ENDED at once rather than waiting for an engine
				// CALL_ENDED event.
				cc.endCall(callId);
				cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
				return new CallRemover();
			} else if (ev.getEventId() == EventId.DTMF_INFO) {
				CallControl.reservedSecond();
				return null;
			} else if (ev.getEventId() == EventId.SHUTDOWN) {
				return new TerminalStep();
			} else {
				return null;
			}
			// Reached only when a CALL_STATE or CALL_STATE_ALERT event carries a call state with
			// no branch above.
			return null;
		} catch (Exception e) {
			// Any exception here, such as a missing display info entry or a failing engine call,
			// is reported as an ended call and the call is removed.
			cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
			return new CallRemover();
		}
	}

	/**
	 * Runs as the call becomes active; a failure at any step gets the same recovery as in
	 * transition: CALL_ENDED is reported and CallRemover returned.
	 */
	@Override
	public final CallStep onEnter(CallControl cc, int callId) {
		try {
			final Map<Integer, CallDisplayInfo> callInfos = cc.getCallInfos();
			final CallDisplayInfo callDisplayInfo = callInfos.get(callId);
			callDisplayInfo.callState = CallState.ESTABLISHED;
			// stop ringing
			cc.stopLocalRinging();
			// stop vibrating
			Vibrator v = cc.getEngine().getVibrator();
			// Cancelling ends the repeating pattern RingingCallState starts with vibrate(pattern,
			// 0), which otherwise keeps looping.
			v.cancel();
			cc.getEngine().stopRingtone();
			SharedSettings globalSettings = SharedSettings.getInstance();
			UserPrefsSettings userPrefs = globalSettings.getUserPrefs();
			cc.getEngine().applyAudioMode(userPrefs.audioMode);
			// start our call timer
			cc.startCallTimer(callId);
			return null;
		} catch (Exception e) {
			cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
			return new CallRemover();
		}
	}

}
