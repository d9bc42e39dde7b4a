/*
 * An event that carries an event id and one int value, both fixed at construction.
 */
package co.jalrizo.corelib;

public class IntEvent extends BaseEvent {

	IntEvent(EventId id, int v) {
		super(id);
		value = v;
	}
	public int getValue() {
		return value;
	}

	private int value;
}
