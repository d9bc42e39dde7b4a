package co.jalrizo.corelib;

import java.util.HashMap;

public class Events$SubscriptionEvent extends ProfileEvent {
	private HashMap headers;

	Events$SubscriptionEvent(int profileId) {
		super(EventId.SUBSCRIPTION, profileId);

	}

	/**
	 * @return the headers
	 */
	final public HashMap getHeaders() {
		return headers;
	}

}
