/*
 * Profile event whose constructor passes EventId.PROFILE_CHANGED and the given value p to
 * ProfileEvent.
 */
package co.jalrizo.corelib;

public final class ProfileChangedEvent extends ProfileEvent {

  ProfileChangedEvent(int p)
  {
    super(EventId.PROFILE_CHANGED, p);
  }

}
