/*
 * One tick of a ResipTimer: it runs the timer's callback, then reposts the timer's tickRunnable
 * after its interval while the timer still reports ticking. A null callback ends the cycle without
 * running anything.
 */
package co.jalrizo.corelib;

final class RepeatingTimerTask implements Runnable {

	final ResipTimer timer;
	
	RepeatingTimerTask(ResipTimer timer) {
		this.timer = timer;
	}
	
	@Override
	public final void run() {
		if(timer.callback!=null) {
			timer.callback.run();
			if(timer.getIsTicking()) {
				timer.handler.postDelayed(timer.tickRunnable, timer.interval);
			}
		}
	}
	 
}
