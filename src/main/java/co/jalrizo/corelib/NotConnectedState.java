/*
 * Registration state for a profile that has no connection yet. On entry it marks the display state
 * NETWORK_UNAVAILABLE and, if the network listener already reports CONNECTED, detects the local IP
 * and starts the connection. It moves to UnregisteredState on success or WaitNotConnectedState
 * otherwise. When no network is present it stays here and starts network listening, and a later
 * NETWORK_CONNECTED event makes the same attempt.
 */
package co.jalrizo.corelib;

public final class NotConnectedState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
	RegistrationState ns = null;
	try{
	SharedSettings ss = SharedSettings.getInstance();
	ss.getDisplayState().get(profile).state = 
		AccountState.NETWORK_UNAVAILABLE;
		if(rc.getEngine().getNetworkListener().getState()==NetworkConnectivityListener.State.CONNECTED){
		rc.detectLocalIp();
			
			if(rc.startConnection(profile)){
			ns = new UnregisteredState();
		} else {
			ns = new WaitNotConnectedState();
				}
		}
	}catch(Exception e){
			ns = new WaitNotConnectedState();
		}
		
		// still without network: wait for connectivity to come back
		if(ns==null){
			rc.getEngine().StartListeningNetwork();
		}
	return ns;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent ev) {
		RegistrationState nextState = null;
		try{
		/* if we get a network not available event then return to waiting stage*/
		if(ev.getEventId()==EventId.NETWORK_UNAVAIL){
		nextState = new WaitNotConnectedState();
		} else if(ev.getEventId()==EventId.NETWORK_CONNECTED){
			rc.detectLocalIp();
			if(rc.startConnection(profile)){
				nextState = new UnregisteredState();
			} else {
				nextState = new WaitNotConnectedState();
			}
		} else if(ev.getEventId()==EventId.EXIT){
			nextState = new EndedState();
		}
		}catch(Exception e){
		nextState = new WaitNotConnectedState();
		}
	return nextState;
	}

}
