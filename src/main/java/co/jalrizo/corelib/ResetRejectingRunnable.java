/*
 * Clears the static CallScreen.rejecting flag whenever it is run, typically when posted after a
 * delay.
 */
package co.jalrizo.corelib;

final class ResetRejectingRunnable implements Runnable {
	final CallScreen screen;

	ResetRejectingRunnable(final CallScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		CallScreen.rejecting = false;
	}
}
