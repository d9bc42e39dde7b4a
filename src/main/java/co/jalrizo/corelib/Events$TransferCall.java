package co.jalrizo.corelib;

public class Events$TransferCall extends IntEvent {
    private int callId;
    private String target;
    private boolean attended;

    Events$TransferCall(String target, int status, boolean attended, int callId) {
        super(EventId.TRANSFER_CALL, status);
        this.target = target;
        this.attended = attended;
        this.callId = callId;

    }

    final String getTarget() {
        return target;
    }

    final int getCallId() {
        return callId;
    }

    final boolean isAttended() {
        return attended;
    }
}
