package co.jalrizo.corelib;

public class Events$UnHoldEvent extends IntEvent {
    Events$UnHoldEvent(int callId) {
        super(EventId.UNHOLD, callId);
    }
}
