/*
 * Registration state contract: entering a state and handling a profile event both yield a
 * RegistrationState.
 */
package co.jalrizo.corelib;

public interface RegistrationState {
	RegistrationState onEnter(RegistrationControl rc, int profile);
	RegistrationState onEvent(RegistrationControl rc, int profile, ProfileEvent e);
}
