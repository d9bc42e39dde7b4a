/*
 * Captures an account, a state and an index so Dialler.updateRegState can be called with them
 * later, for example from a posted handler task.
 */
package co.jalrizo.corelib;

public final class DiallerDelayedCall implements Runnable
{
  final Dialler dialler;
  
  AccountState account;
  int          state;
  int          index;
  
  public DiallerDelayedCall(Dialler d, AccountState a, int s, int i) 
  {
    this.dialler = d;
    this.account           = a;
    this.state             = s;
    this.index             = i;
  }

  @Override
  public final void run()
  {
    this.dialler.updateRegState(this.account, this.state, this.index);
  }
};
