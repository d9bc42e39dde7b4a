/*
 * Profile event whose constructor passes EventId.APPSTART and the given value p to ProfileEvent.
 */
package co.jalrizo.corelib;

public final class AppStartEvent extends ProfileEvent {

  AppStartEvent(int p)
  {
    super(EventId.APPSTART,p);
  }

}
