package co.jalrizo.corelib;

/**
 * A step in handling a call: it can remove a call and move on to the next
 * step when an event arrives.
 */

public interface CallStep {

	public abstract CallStep removeCall(CallControl cm, int callID);

	public abstract CallStep transition(CallControl cm, int callID,
			IntEvent event);

}
