package co.jalrizo.corelib;

/**
 * A step in handling a call: what it does as the call enters it, and the next
 * step when an event arrives.
 */

public interface CallStep {

	/**
	 * Runs on entry; the returned step, possibly null, follows directly.
	 */
	public abstract CallStep onEnter(CallControl cm, int callID);

	/**
	 * Picks the next step for an event; null means none.
	 */
	public abstract CallStep transition(CallControl cm, int callID,
			IntEvent event);

}
