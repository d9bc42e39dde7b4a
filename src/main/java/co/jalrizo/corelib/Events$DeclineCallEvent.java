package co.jalrizo.corelib;

/**
 * DeclineCallEvent
 */
public class Events$DeclineCallEvent extends IntEvent {
    Events$DeclineCallEvent(int callId) {
        super(EventId.DECLINE_CALL, callId);
    }
}
