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
				String msg = "Appstart event received profile = " + profile;	
				rc.informObserverOfStatus(AccountState.NETWORK_UNAVAILABLE,profile);
				ns = new NotConnectedState();
			} else{
				String msg = "StateAppStarted Not interested in event:" + e.getEventId();
			}

		return ns;
		}catch(Exception ex){
		String msg = "Exception caught for profile = " + profile;	
		return new NotConnectedState();
		}

	}

}
