/*
 * First state of a profile's registration machine: only the APPSTART event acts, reporting the
 * network as unavailable and moving to NotConnectedState, which is also the fallback on any
 * failure.
 */
package co.jalrizo.corelib;

public final class AppStartedState implements RegistrationState{
	
	@Override
	public final RegistrationState onEnter(RegistrationControl rc, int profile){
	return null;
	}

	@Override
	public final RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent e) {
		try{
			RegistrationState ns = null;
			if(e.getEventId()==EventId.APPSTART){
				rc.informObserverOfStatus(AccountState.NETWORK_UNAVAILABLE,profile);
				ns = new NotConnectedState();
			}

		return ns;
		}catch(Exception ex){
		return new NotConnectedState();
		}

	}

}
