/*
 * Posted runnable that builds a NetworkTimerEvent for its stored profile and sends it through the
 * control's engine when run.
 */
package co.jalrizo.corelib;

final class DeliverEventRunnable implements Runnable {

	final RegistrationControl rc;
	int profile;
	
	DeliverEventRunnable(RegistrationControl rc, int profile){
		this.rc = rc;
		this.profile = profile;
	}
	
	@Override
	public final void run() {
		NetworkTimerEvent pe = new NetworkTimerEvent(this.profile);
		rc.engine.sendEvent(pe);
	}
	 
}
