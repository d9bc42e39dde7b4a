/*
 * Event built with EventId.DTMF_STOP that carries only a call index.
 */
package co.jalrizo.corelib;

public final class DtmfStopEvent extends IntEvent {

  DtmfStopEvent(int call_index)
  {
    super(EventId.DTMF_STOP,call_index);
  }}
