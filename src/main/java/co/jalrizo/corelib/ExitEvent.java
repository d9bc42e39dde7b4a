/*
 * Profile event whose constructor passes EventId.EXIT and the given profile value to ProfileEvent.
 */
package co.jalrizo.corelib;

public final class ExitEvent extends ProfileEvent {

  ExitEvent(int profile)
  {
    super(EventId.EXIT, profile);
    
  }

}
