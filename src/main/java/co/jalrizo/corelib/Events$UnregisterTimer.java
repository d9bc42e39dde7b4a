package co.jalrizo.corelib;

public class Events$UnregisterTimer extends ProfileEvent {
    Events$UnregisterTimer(int profileId) {
        super(EventId.UNREGISTER_TIMER, profileId);
    }
}
