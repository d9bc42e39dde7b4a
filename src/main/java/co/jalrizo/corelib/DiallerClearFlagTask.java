/*
 * Runnable that resets the static Dialler.callPending flag to false when run.
 */
package co.jalrizo.corelib;

final class DiallerClearFlagTask implements Runnable
{
  final Dialler dialler;
  
  DiallerClearFlagTask(Dialler d)
  {
    this.dialler = d;
  }

  @Override
  public final void run()
  {
    Dialler.callPending = false;
  } 
};
