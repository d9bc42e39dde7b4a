package co.jalrizo.corelib;

public class Events$UnMuteEvent extends IntEvent {
    Events$UnMuteEvent(int callId) {
        super(EventId.UNMUTE, callId);
    }
}
