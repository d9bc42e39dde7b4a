/*
 * Profile event whose constructor passes EventId.NETWORK_UNAVAIL and the given value p to
 * ProfileEvent.
 */
package co.jalrizo.corelib;

public final class NetworkUnavailableEvent extends ProfileEvent {

  NetworkUnavailableEvent(int p)
  {
    super(EventId.NETWORK_UNAVAIL,p);
  }

}
