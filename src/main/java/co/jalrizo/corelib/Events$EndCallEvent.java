package co.jalrizo.corelib;

/**
 * EndCallEvent
 */
public class Events$EndCallEvent extends IntEvent {
    Events$EndCallEvent(int callId) {
        super(EventId.END_CALL, callId);
    }
}
