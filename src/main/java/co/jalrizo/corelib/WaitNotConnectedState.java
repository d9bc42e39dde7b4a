/*
 * Waiting state after a connection is lost or fails: entry shows NETWORK_UNAVAILABLE, notifies the
 * observer and starts the profile's network timer. A NETWORK_TIMER event stops the timer and hands
 * over to NotConnectedState to try again, while EXIT ends.
 */
package co.jalrizo.corelib;

public final class WaitNotConnectedState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int p){
	SharedSettings ss = SharedSettings.getInstance();
	ss.getDisplayState().get(p).state = 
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
		rc.stopNetworkTimer(profile);
		nextState = new NotConnectedState();
		} else if(e.getEventId()==EventId.EXIT){
			nextState = new EndedState();
		}
	} catch(Exception ex){
	nextState = new NotConnectedState();
	}
	return nextState;
	}
}
