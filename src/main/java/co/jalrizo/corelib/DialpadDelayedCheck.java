/*
 * Runnable that DialpadTouchListener posts 100 ms after a key release while calls exist; it reads
 * the number field's text length.
 */
package co.jalrizo.corelib;

final class DialpadDelayedCheck implements Runnable {

  final DialpadTouchListener listener;
  
  DialpadDelayedCheck(DialpadTouchListener l)
  {
    this.listener = l;
  }

  @Override
  public final void run()
  {
    listener.dialler.numberField.getText().length();
  }

  
}
