/*
 * Registration state after a registration error. Entry only marks the display state
 * REGISTER_ERROR, and events then decide what happens. Network loss or any exception stops the
 * connection and waits, EXIT stops it and ends, a profile change or a REREGISTER result goes to
 * UnregisteringState, and a REGISTERED result returns to RegisteredState.
 */
package co.jalrizo.corelib;

public final class RegisterErroredState implements RegistrationState{
	
	static private int retryCount = 0;
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
	SharedSettings ss = SharedSettings.getInstance();
	ss.getDisplayState().get(profile).state = 
		AccountState.REGISTER_ERROR;
	return null;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent ev) {
	RegistrationState nextState = null;
	try{
	if(ev.getEventId()==EventId.NETWORK_UNAVAIL){
	rc.stopConnection(profile);
	nextState = new WaitNotConnectedState();
	retryCount = 0;
	} else if(ev.getEventId()==EventId.EXIT){
			rc.stopConnection(profile);
			nextState = new EndedState();
	}else if(ev.getEventId()==EventId.NETWORK_CONNECTED){
		// A NETWORK_CONNECTED event with no detected IP, or the same IP as the profile's, keeps
		// this state; only a new address stops the connection for a rebuild.
		String ip = rc.detectLocalIp();
		String oldIp = rc.getProfileIp(profile);
		if((ip!=null)&&(!ip.equals(oldIp))){
			rc.stopConnection(profile);
			nextState = new WaitNotConnectedState();
		}
	} else if(ev.getEventId()==EventId.PROFILE_CHANGED){
		nextState = new UnregisteringState();
		retryCount = 0;
	}else if(ev.getEventId()==EventId.REGISTRATION){
	AccountState r = ((Events.Registration) ev).getAccount();
	if(r==AccountState.REGISTERED){
	nextState = new RegisteredState();
	}else if(r==AccountState.REREGISTER){
		nextState = new UnregisteringState();
	} else if(r==AccountState.REGISTER_ERROR){
		// A further error result is passed to the observer with its code but causes no transition.
		int errCode = ((Events.Registration) ev).getErrorCode();
		rc.informObserverOfStatusError(AccountState.REGISTER_ERROR, profile,errCode);
	}
	}

	}catch(Exception e){
	rc.stopConnection(profile);
	nextState = new WaitNotConnectedState();
	}
	return nextState;
	}

}
