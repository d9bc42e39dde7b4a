package co.jalrizo.corelib;

/**
 * MuteEvent
 */
public class Events$MuteEvent extends IntEvent {
    Events$MuteEvent(int callId) {
        super(EventId.MUTE, callId);
    }
}
