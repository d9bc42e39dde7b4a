package co.jalrizo.corelib;

/**
 * Call State Event
 */
public class Events$CallStateChangeAlert extends IntEvent {

    private CallState call;
    private String displayName;
    private int mCode;
    private boolean mLocalring;
    private int callId;
    private String mText;
    private String remoteUri;

    Events$CallStateChangeAlert(CallState call, int callId, int mCode2, String mText2, String from,
                                String displayName2, boolean mLocalring2) {
        super(EventId.CALL_STATE_ALERT, callId);
        this.call = call;
        this.callId = callId;
        this.mCode = mCode2;
        this.mText = mText2;
        this.remoteUri = from;
        this.displayName = displayName2;
        this.mLocalring = mLocalring2;
    }

    int Code() {
        return mCode;
    }

    boolean LocalRing() {
        return mLocalring;
    }

    String StatusText() {
        return mText;
    }

    @Override
    public final int getValue() {
        return callId;
    }

    final public CallState getCall() {
        return call;
    }

    final String getDisplayName() {
        return displayName;
    }

    final String getRemoteUri() {
        return remoteUri;
    }

}
