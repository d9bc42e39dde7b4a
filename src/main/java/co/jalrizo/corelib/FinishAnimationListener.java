/*
 * Closes the CallScreen once the watched animation ends, so the screen stays up for the whole
 * animation. The start and repeat callbacks do nothing.
 */
package co.jalrizo.corelib;

import android.view.animation.Animation;

final class FinishAnimationListener implements Animation.AnimationListener {
	final CallScreen screen;

	FinishAnimationListener(final CallScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		screen.finish();
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

}
