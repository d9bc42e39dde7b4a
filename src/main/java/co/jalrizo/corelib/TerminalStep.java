package co.jalrizo.corelib;

/**
 * Final step: it removes nothing and leads to no further step.
 */

public final class TerminalStep implements CallStep {

	@Override
	public CallStep removeCall(CallControl cm, int callId) {
		return null;
	}

	@Override
	public CallStep transition(CallControl cm, int callId, IntEvent event) {
		return null;
	}

}
