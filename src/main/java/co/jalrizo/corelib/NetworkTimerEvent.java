/*
 * Profile event whose constructor passes EventId.NETWORK_TIMER and the given value p to
 * ProfileEvent.
 */
package co.jalrizo.corelib;

public final class NetworkTimerEvent extends ProfileEvent {

  NetworkTimerEvent(int p)
  {
    super(EventId.NETWORK_TIMER,p);
  }

}
