package co.jalrizo.corelib;

public class Events$SplitCallEvent extends IntEvent {
    Events$SplitCallEvent(int callId) {
        super(EventId.SPLIT_CALL, callId);
    }
}
