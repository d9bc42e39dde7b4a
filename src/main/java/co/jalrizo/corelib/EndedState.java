/*
 * Terminal registration state: an EXIT event stops the profile's connection and stays ended, any
 * other event returns null, and a failure stops the connection and falls back to
 * WaitNotConnectedState.
 */
package co.jalrizo.corelib;

public final class EndedState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
	return null;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent ev) {
	
	RegistrationState nextState = null;
	try{
		
		if(ev.getEventId()==EventId.EXIT){
			rc.stopConnection(profile);
			nextState = new EndedState();
		}
		
	}catch(Exception e){
		rc.stopConnection(profile);
		nextState = new WaitNotConnectedState();
	}
	return nextState;
	}

}
