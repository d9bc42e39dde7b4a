/*
 * Starts a call. An outgoing call is placed through CallControl and moves to DialingCallState. An
 * incoming call builds the call's display info, stores it in the call info map, makes this call
 * the active one, sends a provisional response and moves to RingingCallState. END_CALL hangs up
 * and removes the call, and SHUTDOWN moves to TerminalStep. Any exception reports CALL_ENDED and
 * returns CallRemover.
 */
package co.jalrizo.corelib;

import android.os.Build;

import java.util.Map;

/**
 * @brief Entry state of state machine.
 * 
 */
public final class IdleCallState implements CallStep {

	@Override
	public final CallStep transition(CallControl cc, int callId, IntEvent ev) {
		try {
			if (ev.getEventId() == EventId.OUTGOING_CALL) {
				if (Build.VERSION.SDK_INT >= 12) {
					cc.getEngine().acquireWifiLock();
				}
				final OutgoingCallEvent evt = (OutgoingCallEvent) ev;
				final String dialedNumber = evt.number;
				cc.makeOutgoingCall(dialedNumber, callId);
				return new DialingCallState();
			} else if (ev.getEventId() == EventId.OUTGOING_2ND_CALL_BY_REFER) {
				Events.OutgoingSecondCallByReferEvent evt = (Events.OutgoingSecondCallByReferEvent) ev;
				evt.getReferInfo();
				CallControl.reserved();
				return new DialingCallState();
			} else if (ev.getEventId() == EventId.INCOMING_CALL) {
				final IncomingCallEvent evt = (IncomingCallEvent) ev;
				final String displayName = evt.getDisplayName();
				final String contactName = evt.getContactName();
				final String typeOfCall = evt.getCallType();
				final String dateOfCall = evt.getCallDate();
				final String remoteAddress = evt.getRemoteAddress();
				// Dialed text precedence: the contact's display name, else the event's display
				// name, else the remote address; e.g. an empty display name and no contact match
				// give the remote address.
				final String displayText = displayName.equals("") ? remoteAddress
						: displayName;
				final CallDisplayInfo cinfo = new CallDisplayInfo();
				cinfo.dialedText = displayText;
				ContactInfo contact = LookupContact.findContact(remoteAddress,
						contactName);
				if (contact != null) {
					if (contact.displayName != null) {
						cinfo.dialedText = contact.displayName;
					}
					if (contact.contactId != null) {
						// The contact id is parsed as an int; a non-numeric id throws
						// NumberFormatException, which the catch turns into an ended call.
						cinfo.contactId = Integer.parseInt(contact.contactId);
					}
					if (contact.imageUri != null) {
						cinfo.stateLabel = contact.imageUri;
					}
				}
				cinfo.numberText = remoteAddress;
				cinfo.callState = CallState.INCOMINGCALL;
				cinfo.typeLabel = typeOfCall;
				cinfo.dateLabel = dateOfCall;
				cinfo.callType = CallType.MISSED;
				cinfo.durationLabel = contactName;
				cinfo.profileId = evt.getProfileId();
				cinfo.mp3Path = "missed";
				cinfo.recordingStatus = remoteAddress;
				cinfo.displayIndex = -1;
				cinfo.statusCode = -1;
				// The info must be in the map before the step changes, because RingingCallState
				// takes it from callInfos.get and writes to it without a null check.
				cc.setActiveCallId(callId);
				final Map<Integer, CallDisplayInfo> callInfos = cc
						.getCallInfos();
				callInfos.put(callId, cinfo);
				cc.sendProvisionalResponse(callId);
				return new RingingCallState();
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
	}

	@Override
	public final CallStep onEnter(CallControl cc, int callId) {
		return null;
	}

}
