package co.jalrizo.corelib;

/**
 * Outgoing 2nd call by refer event.
 */
public class Events$OutgoingSecondCallByReferEvent extends IntEvent {
    private ReferInfo referInfo;
    int callId;

    Events$OutgoingSecondCallByReferEvent(ReferInfo referInfo, int callId) {
        super(EventId.OUTGOING_2ND_CALL_BY_REFER, callId);
        this.referInfo = referInfo;
        this.callId = callId;
    }

    @Override
    public final int getValue() {
        return callId;
    }

    final public ReferInfo getReferInfo() {
        return referInfo;
    }
}
