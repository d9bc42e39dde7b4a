package co.jalrizo.corelib;

enum CallState {
	IDLE,  // Initial state / ended call
	ALERTING, // Accepted call, waiting for connection to be confirmed
	RINGING, // Outgoing call ringing
	ACCEPTING, // Accepting the call
	OTHERPROGRESS, // Outgoing call progress received
	ESTABLISHED, // The call is in progress
	LOCALHOLD, // The call is in progress with local hold requested
	REMOTEHOLD, // The call is in progress with remote hold requested
	INACTIVE, // The call is idle with both remote and local holds requested
	INCOMINGCALL, // Ringing
	REJECTING, // Rejecting a call
	CALL_ENDING, // Hang up requested
	CALL_ENDED, // Pending cleanup
	REFERRING, // Referring call
	REFER_PROGRESSING, // Refer progress
	REFERRED, // Referred
	REFER_FAILED, // Refer failed
	FORWARDING, // Forwarding
	DISMISS, // Call dismissed
	DONTCARE,
	REPLACEDCALL, // Replaced call
	CALLING // Outgoing call being placed
}
