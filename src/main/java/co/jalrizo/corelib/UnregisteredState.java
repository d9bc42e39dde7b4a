/*
 * Registration state for a connected profile that is not registered. Entry calls
 * registerIfIncoming, shows REGISTERING when it returns true and NOT_REGISTERED otherwise, and
 * notifies the observer either way. A REGISTERED result moves to RegisteredState, while REREGISTER
 * or a profile change moves to UnregisteringState. A REGISTER_ERROR result is reported with its
 * code and moves to RegisterErroredState. Network loss, a failure or a changed local IP stop the
 * connection and go to WaitNotConnectedState, and EXIT stops it and ends.
 */
package co.jalrizo.corelib;

public final class UnregisteredState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
		RegistrationState nextState = null;
		try{
			SharedSettings ss = SharedSettings.getInstance();
			if(!rc.registerIfIncoming(profile)){
				ss.getDisplayState().get(profile).state = 
				AccountState.NOT_REGISTERED;
				rc.informObserverOfStatus(AccountState.NOT_REGISTERED,profile);
			} else {
			ss.getDisplayState().get(profile).state = 
			AccountState.REGISTERING;
			rc.informObserverOfStatus(AccountState.REGISTERING,profile);
			}

		}catch(Exception e){
			// If entry fails, the connection is stopped and the state hands over to
			// WaitNotConnectedState at once.
			rc.stopConnection(profile);
			nextState = new WaitNotConnectedState();
		}
     return nextState;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent ev) {

	RegistrationState nextState = null;
	try{
	/* if we get a network not available event then return to waiting stage*/
	if(ev.getEventId()==EventId.NETWORK_UNAVAIL){
	rc.stopConnection(profile);
	nextState = new WaitNotConnectedState();
	/* if we get exit event return to ended state */
	} else if(ev.getEventId()==EventId.EXIT){
			rc.stopConnection(profile);
			nextState = new EndedState();
	} else if(ev.getEventId()==EventId.NETWORK_CONNECTED){
		String ip = rc.detectLocalIp();
		String oldIp = rc.getProfileIp(profile);
		// A null detection or an unchanged address leaves the state as it is.
		if((ip!=null)&&(!ip.equals(oldIp))){
		rc.stopConnection(profile);
		return new WaitNotConnectedState();
		}
	} else if(ev.getEventId()==EventId.PROFILE_CHANGED){	
	return new UnregisteringState();
	}else if(ev.getEventId()==EventId.REGISTRATION){
	AccountState r = ((Events.Registration) ev).getAccount();
	if(r==AccountState.REGISTERED){
	return new RegisteredState();
	/* if we have to reregister do so */
	}else if(r==AccountState.REREGISTER){
		return new UnregisteringState();
	/* continue any error processing */
	} else if(r==AccountState.REGISTER_ERROR){
	int errCode = ((Events.Registration) ev).getErrorCode();
	rc.informObserverOfStatusError(AccountState.REGISTER_ERROR, profile,errCode);
	if((errCode==403)||(errCode==401)){
		return new RegisterErroredState();
	}
	return new RegisterErroredState();
	} else {
	return null;
	}
	}  else if(ev.getEventId()==EventId.SUBSCRIPTION){
		((Events.SubscriptionEvent) ev).getHeaders();
		((Events.SubscriptionEvent) ev).getProfileId();
		RegistrationControl.empty();
		return null;
	} else {
	return null;
	}

	}catch(Exception e){
	rc.stopConnection(profile);
	nextState = new WaitNotConnectedState();
	return nextState;
	}

	return nextState;
	}

}
