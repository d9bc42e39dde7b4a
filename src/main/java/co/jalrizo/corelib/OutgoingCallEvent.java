/*
 * Event built with EventId.OUTGOING_CALL that holds the dialled number and its call index.
 */
package co.jalrizo.corelib;

public final class OutgoingCallEvent extends IntEvent {

  String number;
  
  OutgoingCallEvent(String num, int call_index)
  {
    super(EventId.OUTGOING_CALL,call_index);
    this.number   = num;
  }

}
