/*
 * Clears the static CallScreen.answering flag whenever it is run, typically when posted after a
 * delay.
 */
package co.jalrizo.corelib;

final class ResetAnsweringRunnable implements Runnable {
	final CallScreen screen;

	ResetAnsweringRunnable(final CallScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		CallScreen.answering = false;
	}
}
