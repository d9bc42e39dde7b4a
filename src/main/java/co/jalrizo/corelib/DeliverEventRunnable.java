package co.jalrizo.corelib;

final class DeliverEventRunnable implements Runnable {

	final RegistrationControl rc;
	int pi;
	
	DeliverEventRunnable(RegistrationControl cr, int pi){
		this.rc = cr;
		this.pi = pi;
	}
	
	@Override
	public final void run() {
		NetworkTimerEvent pe = new NetworkTimerEvent(this.pi);
		rc.engine.sendEvent(pe);
	}
	 
}
