package co.jalrizo.corelib;

public final class WaitNotConnectedState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int p){
	String msg = "Entering StateWaitNotConnected start timer " + p;
	SharedSettings ss = SharedSettings.getInstance();
	((AccountInfo) (ss.getDisplayState()).get(p)).state = 
		AccountState.NETWORK_UNAVAILABLE;
	rc.informObserverOfStatus(AccountState.NETWORK_UNAVAILABLE,p);
	rc.startNetworkTimer(p);
	return null;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent e) {
	RegistrationState nextState = null;
	try{
		if(e.getEventId()==EventId.NETWORK_TIMER){
		String msg = "StateWaitNotConnected stop Network Timer event" + profile;
		rc.stopNetworkTimer(profile);
		nextState = new NotConnectedState();
		} else if(e.getEventId()==EventId.EXIT){
			nextState = new EndedState();
		} else {
			String msg = "Not interested in event:" + e.getEventId();
			}
	} catch(Exception ex){
	String msg = "StateWaitNotConnected OnEvent Exception caught for profile = " + profile;	
	nextState = new NotConnectedState();
	}
	return nextState;
	}
}
