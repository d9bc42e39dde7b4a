package co.jalrizo.corelib;

/**
 * CallTimer Event
 */
public class Events$CallTimer extends IntEvent {

    Events$CallTimer(int callid) {
        super(EventId.CALL_TIMER, callid);
    }
}
