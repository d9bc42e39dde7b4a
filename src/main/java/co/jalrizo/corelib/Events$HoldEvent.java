package co.jalrizo.corelib;

/**
 * HoldEvent
 */
public class Events$HoldEvent extends IntEvent {
    Events$HoldEvent(int callId) {
        super(EventId.HOLD, callId);
    }

}
