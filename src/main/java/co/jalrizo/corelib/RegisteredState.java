/*
 * Registration state for a registered profile. Entry marks the display state REGISTERED and
 * notifies the observer. Network loss or any exception stops the connection and goes to
 * WaitNotConnectedState, and EXIT stops it and ends. NOT_REGISTERED, REREGISTER or a profile
 * change goes to UnregisteringState, while a REGISTER_ERROR result is reported with its code and
 * moves to RegisterErroredState.
 */
package co.jalrizo.corelib;

public final class RegisteredState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
		SharedSettings ss = SharedSettings.getInstance();
		ss.getDisplayState().get(profile).state = 
		AccountState.REGISTERED;
		rc.informObserverOfStatus(AccountState.REGISTERED,profile);
     	return null;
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
	}else if(ev.getEventId()==EventId.NETWORK_CONNECTED){
		// The freshly detected IP is compared with the one stored for the profile. A null
		// detection or an unchanged address keeps the registration, while a new address stops the
		// connection so it is rebuilt via WaitNotConnectedState.
		String ip = rc.detectLocalIp();
		String oldIp = rc.getProfileIp(profile);
		if((ip!=null)&&(!ip.equals(oldIp))){
		rc.stopConnection(profile);
		nextState = new WaitNotConnectedState();
		}
	} else if(ev.getEventId()==EventId.REGISTRATION && ((Events.Registration) ev).getAccount() ==
 AccountState.NOT_REGISTERED){
	nextState = new UnregisteringState();
	/* error in registration */
	}else if(ev.getEventId()==EventId.REGISTRATION && ((Events.Registration) ev).getAccount()==AccountState.REGISTER_ERROR)
	{
	int errCode = ((Events.Registration) ev).getErrorCode();
	rc.informObserverOfStatusError(AccountState.REGISTER_ERROR, profile,errCode);
	nextState = new RegisterErroredState();
	/* and if we have to reregister we return to unregister state */
	} else if(ev.getEventId()==EventId.REGISTRATION && ((Events.Registration) ev).getAccount()==AccountState.REREGISTER){
	nextState = new UnregisteringState();
	}else if(ev.getEventId()==EventId.PROFILE_CHANGED){
		nextState = new UnregisteringState();
	}  else if(ev.getEventId()==EventId.SUBSCRIPTION){
		((Events.SubscriptionEvent) ev).getHeaders();
		((Events.SubscriptionEvent) ev).getProfileId();
		RegistrationControl.empty();
	}

	}catch(Exception e){
	rc.stopConnection(profile);
	nextState = new WaitNotConnectedState();
	}
	return nextState;
	}
}
