/*
 * Turns a view about the vertical axis from 0 to the target angle while moving it further from the
 * camera, pivoting on the view's center as measured at construction. The Camera is created in
 * initialize, and applyTransformation uses it on each frame to build that frame's matrix.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class DepthRotateAnimation extends Animation {
	private int fromDegrees = 0;
	private int toDegrees;
	private int pivotX;
	private int pivotY;
	private Camera camera;
	private float depth;

	/**
	 * Instantiates a new DepthRotateAnimation
	 * @param view View
	 * @param fromDegrees unused; the rotation always starts at 0
	 * @param toDegrees int toDegrees
	 */
	public DepthRotateAnimation(View view, int fromDegrees, int toDegrees) {
		this.toDegrees = toDegrees;
		if (view != null) {
			this.pivotX = (int) ((view.getWidth() / 2) + 0.5f);
			this.pivotY = (int) ((view.getHeight() / 2) + 0.5f);
			// Depth is set only when a view is given; with a null view the pivot stays at the
			// origin and the depth stays zero.
			this.depth = 310f;
		}
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation reads this camera, so initialize must run before the first frame.
		camera = new Camera();
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

		final float centerX = this.pivotX;
		final float centerY = this.pivotY;
		// At interpolatedTime 0.5 with toDegrees 90, the view turns 45 degrees and is pushed back
		// 155.
		final float depth = this.depth * interpolatedTime;
		final Matrix matrix = t.getMatrix();

		final Camera camera = this.camera;
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting to the pivot before the camera matrix and back after it centers the rotation on
		// the pivot rather than the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
