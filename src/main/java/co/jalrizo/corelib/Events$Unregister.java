package co.jalrizo.corelib;

public class Events$Unregister extends ProfileEvent {
	Events$Unregister(int profileId) {
		super(EventId.UNREGISTER, profileId);
	}
}
