/*
 * Runnable that sets the static Dialler.callPending flag back to false.
 */
package co.jalrizo.corelib;

final class DiallerResetTask implements Runnable
{
  final Dialler dialler;
  
  DiallerResetTask(Dialler d)
  {
    this.dialler = d;
  }

  @Override
  public final void run()
  { 
    Dialler.callPending = false;
  } 
};
