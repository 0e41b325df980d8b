package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from one angle to another,
 * moving it depthZ away from the viewer: growing over the run when reverse, else shrinking.
 */
public class Rotate3dAnimation extends Animation {
	public final float fromDegrees;
	public final float toDegrees;
	public final float centerX;
	public final float centerY;
	public final float depthZ;
	public final boolean reverse;
	public Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		float z = reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime);

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, z);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Turn about the centre rather than the view's top left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
