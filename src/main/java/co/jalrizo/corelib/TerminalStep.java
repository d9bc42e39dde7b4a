package co.jalrizo.corelib;

/**
 * Final step: it does nothing on entry and leads to no further step.
 */

public final class TerminalStep implements CallStep {

	@Override
	public CallStep onEnter(CallControl cm, int callId) {
		// Nothing is done and nothing follows.
		return null;
	}

	@Override
	public CallStep transition(CallControl cm, int callId, IntEvent event) {
		// Every event is ignored, so the machine stays stopped.
		return null;
	}

}
