/*
 * Completes a flip between two layouts. It hides one, shows, focuses and raises the other, then
 * rotates the shown layout from edge-on at ±90 degrees back to flat. The rotation runs over 300 ms
 * and slows toward its end.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public final class FlipRunnable implements Runnable {

	final CallScreen screen;

	private boolean showBack;
	private boolean skipFlip;
	LinearLayout frontLayout;
	LinearLayout backLayout;

	public FlipRunnable(final CallScreen screen, final boolean back, final LinearLayout frontI, final LinearLayout backI, final boolean skip) {
		super();
		this.screen = screen;
		showBack = back;
		frontLayout = frontI;
		backLayout = backI;
		skipFlip = skip;
	}

	@Override
	public final void run() {

		// centre of the front layout, used as the rotation pivot
		final float centerX = frontLayout.getWidth() / 2.0f;
		// For example, a 400 by 600 front layout gives a pivot at (200, 300). The size is read
		// when run executes, after layout.
		final float centerY = frontLayout.getHeight() / 2.0f;

		FlipAnimation rotation;
		if (showBack) {
			frontLayout.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			backLayout.requestFocus();
			backLayout.bringToFront();
			// The back turns in from -90 degrees and the front from +90, so the two directions
			// mirror each other.
			rotation = new FlipAnimation(-90f, 0f, centerX, centerY, false, screen.container);
		} else {
			backLayout.setVisibility(View.GONE);
			frontLayout.setVisibility(View.VISIBLE);
			frontLayout.requestFocus();
			frontLayout.bringToFront();
			rotation = new FlipAnimation(90f, 0f, centerX, centerY, false, screen.container);
		}

		rotation.setDuration(300);
		// Fill-after holds the layout at its final 0-degree pose once the animation stops.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		if (showBack) {
			backLayout.startAnimation(rotation);
		} else {
			frontLayout.startAnimation(rotation);
		}
	}

}
