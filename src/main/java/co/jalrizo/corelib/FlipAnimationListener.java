/*
 * When the watched animation ends, posts a FlipRunnable with the same settings to the front
 * layout, and that runnable swaps the visible layout and rotates it into view.
 */
package co.jalrizo.corelib;

import android.view.animation.Animation;
import android.widget.LinearLayout;

public final class FlipAnimationListener implements Animation.AnimationListener {

	final CallScreen screen;

	private boolean showBack;
	private boolean skipFlip;
	LinearLayout frontLayout;
	LinearLayout backLayout;

	public FlipAnimationListener(final CallScreen screen, final boolean back, final LinearLayout frontI, final LinearLayout backI, final boolean skip) {
		super();
		this.screen = screen;
		showBack = back;
		frontLayout = frontI;
		backLayout = backI;
		skipFlip = skip;
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {

		// When skipFlip is set, the animation's end triggers no swap, and both layouts keep their
		// current visibility.
		if (!skipFlip) {
			// Posting queues the swap on the UI thread instead of running it inside the animation
			// callback.
			frontLayout.post(new FlipRunnable(screen, showBack, frontLayout, backLayout, skipFlip));
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

}
