package co.jalrizo.corelib;

/**
 * Runnable for the SIP timer; sends a timer
 * message to the engine on each tick.
 */
class RegistrationControl$1SipRunnable implements Runnable{

	 final RegistrationControl registration;
	
	RegistrationControl$1SipRunnable(RegistrationControl r){
		registration = r;
	}
	
	@Override
	public void run() {
		
		registration.engine.SendTimerMsg();
		
	}

}
