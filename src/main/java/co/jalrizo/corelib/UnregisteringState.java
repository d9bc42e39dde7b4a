/*
 * Registration state while a profile unregisters. Entry shows UNREGISTERING, calls unregister on
 * the control and notifies the observer. A NOT_REGISTERED reply, a REGISTER_ERROR reply or a
 * profile change then leads to UnregisteredState. Network loss or a failure stops the connection
 * and waits, and EXIT stops it and ends.
 */
package co.jalrizo.corelib;

public final class UnregisteringState implements RegistrationState{
	
	static private int retryCount = 0;
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
	SharedSettings ss = SharedSettings.getInstance();
	
	ss.getDisplayState().get(profile).state = 
		AccountState.UNREGISTERING;
	rc.unregister(profile);
	rc.informObserverOfStatus(AccountState.UNREGISTERING,profile);
	return null;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent ev) {
	RegistrationState nextState = null;
	try{
	if(ev.getEventId()==EventId.NETWORK_UNAVAIL){
	rc.stopConnection(profile);
	retryCount = 0;
	nextState = new WaitNotConnectedState();
	} else if(ev.getEventId()==EventId.EXIT){
			rc.stopConnection(profile);
			nextState = new EndedState();
	}else if(ev.getEventId()==EventId.REGISTRATION){
	
	AccountState r = ((Events.Registration) ev).getAccount();
	if(r==AccountState.NOT_REGISTERED){
		retryCount = 0;
		nextState = new UnregisteredState();
	} else if(r==AccountState.REGISTER_ERROR){
		int errCode = ((Events.Registration) ev).getErrorCode();
		rc.informObserverOfStatusError(AccountState.REGISTER_ERROR, profile,errCode);
		// An error reply still moves on to UnregisteredState once its code is reported.
		nextState = new UnregisteredState();
	}
	} else if(ev.getEventId()==EventId.PROFILE_CHANGED){
		nextState = new UnregisteredState();
	}
	}catch(Exception e){
	rc.stopConnection(profile);
	nextState = new WaitNotConnectedState();
	}
	return nextState;	
	}
}
