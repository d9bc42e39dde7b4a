/*
 * Rotates a view about the vertical axis through a fixed center point while moving it in depth,
 * producing a flip. initialize creates the Camera, so it must run before applyTransformation. Each
 * frame, applyTransformation interpolates the angle, builds the transformation matrix and redraws
 * the container.
 */
package co.jalrizo.corelib;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public final class FlipAnimation extends Animation {
	
	private final float startDegrees;
	private final float endDegrees;
	private final float centerX;
	private final float centerY;
	private final boolean reverse;
	private Camera camera;
	private FrameLayout container;
	
	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, 
			float centerY, boolean reverse,
			FrameLayout container) {
		this.startDegrees = fromDegrees;
		this.endDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		this.container = container;
	}
	
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		// With 0 to 90 degrees at interpolatedTime 0.5, this gives 45 degrees.
		float degrees = startDegrees + 
		(endDegrees - startDegrees)*interpolatedTime;
		final float centerXCopy = centerX;
		final float centerYCopy = centerY;
		final Camera cameraCopy = this.camera;
		final Matrix matrix = transformation.getMatrix();
		cameraCopy.save();
		// Reverse pushes the view from depth 0 out to 310; otherwise it comes in from 310 to 0.
		if (reverse) {
			cameraCopy.translate(0, 0, 310*interpolatedTime);   // depth
		} else {
			cameraCopy.translate(0, 0, 310*(1-interpolatedTime)); // depth
		}
		cameraCopy.rotateY(degrees);   // -> degrees of rotation
		cameraCopy.getMatrix(matrix);
		cameraCopy.restore();
		// Shifting to the origin before the rotation and back after it keeps the rotation centered
		// on centerX, centerY.
		matrix.preTranslate(-centerX, -centerY);  // -> pos of x & y
		matrix.postTranslate(centerXCopy, centerYCopy);  // -> pos x & y
		container.invalidate();
	}
	
	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
