package co.jalrizo.corelib;

public class Events$CallStateChange extends IntEvent {
    private CallState call;
    private int callId;
    private int stateCode;
    private String remoteUri;

    Events$CallStateChange(CallState call, int callId, int mCode, String s) {
        super(EventId.CALL_STATE, callId);
        this.call = call;
        this.callId = callId;
        this.stateCode = mCode;
        this.remoteUri = s;
    }

    @Override
    public final int getValue() {
        return callId;
    }

    final public CallState getCall() {
        return call;
    }

    final int getStateCode() {
        return stateCode;
    }

    final String getRemoteUri() {
        return remoteUri;
    }
}
