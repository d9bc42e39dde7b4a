package co.jalrizo.corelib;

/**
 * Accept Event
 */
public class Events$AcceptCallEvent extends IntEvent {
    Events$AcceptCallEvent(int callId) {
        super(EventId.ACCEPT_CALL, callId);
    }

}
