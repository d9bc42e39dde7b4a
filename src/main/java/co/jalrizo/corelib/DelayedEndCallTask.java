/*
 * Runnable that, when run, asks the engine reached through the timer task's control to show the
 * trial notification.
 */
package co.jalrizo.corelib;

final class DelayedEndCallTask implements Runnable 
{
	final CallTimerTask timerTask;
	
	DelayedEndCallTask(final CallTimerTask timerTask) 
	{
		this.timerTask = timerTask;		
	}
	
	@Override
	public void run() 
	{
		timerTask.control.engine.showTrialNotification();	
	}	
}
