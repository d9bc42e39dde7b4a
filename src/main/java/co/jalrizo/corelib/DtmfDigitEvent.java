/*
 * Event built with EventId.DTMF_DIGIT that carries a digit value along with the call index.
 */
package co.jalrizo.corelib;

public final class DtmfDigitEvent extends IntEvent {

  private int digit;
  
  DtmfDigitEvent(int d, int call_index)
  {
    super(EventId.DTMF_DIGIT,call_index);
    digit = d;
  }

  final int getDigit()
  {
    return this.digit;
  }
}
