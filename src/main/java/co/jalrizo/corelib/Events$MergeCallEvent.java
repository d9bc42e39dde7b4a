package co.jalrizo.corelib;

/**
 * MergeCallEvent
 */
public class Events$MergeCallEvent extends IntEvent {

    Events$MergeCallEvent(int callId) {
        super(EventId.MERGE_CALL, callId);
    }
}
