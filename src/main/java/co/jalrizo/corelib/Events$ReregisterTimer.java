package co.jalrizo.corelib;

public class Events$ReregisterTimer extends ProfileEvent {
	Events$ReregisterTimer(int profileId) {
		super(EventId.REGISTER_TIMER, profileId);
	}

}
