/*
 * Holds an incoming call's details, set once in the constructor and read through package-level
 * getters; the call id goes to the IntEvent base under the INCOMING_CALL id.
 */
package co.jalrizo.corelib;

/**
 * A call arriving on an account.
 */
public final class IncomingCallEvent extends IntEvent {
	private String displayName;
	private String contactName;
	private String callType;
	private String callDate;
	private String remoteAddress;
	private int profileId;

	/**
	 * Arguments run callId, profileId, remoteAddress, displayName, contactName, callType,
	 * callDate, which is not the field order; callType and callDate are kept as plain text, not
	 * typed values.
	 */
	IncomingCallEvent(int callId, int profileId, String remoteAddress, String displayName,
			String contactName, String callType, String callDate) {
		super(EventId.INCOMING_CALL, callId);
		this.profileId = profileId;
		this.remoteAddress = remoteAddress;
		this.displayName = displayName;
		this.contactName = contactName;
		this.callType = callType;
		this.callDate = callDate;
	}

	final String getDisplayName() {
		return displayName;
	}

	final String getContactName() {
		return contactName;
	}

	final String getCallType() {
		return callType;
	}

	final String getCallDate() {
		return callDate;
	}

	final String getRemoteAddress() {
		return remoteAddress;
	}

	final int getProfileId() {
		return profileId;
	}
}
