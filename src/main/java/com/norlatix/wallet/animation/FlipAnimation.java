/*
 * Animates a 3D flip of a view. Each frame it interpolates a rotation angle about the X axis (the
 * default) or the Y axis, moves the camera along Z, and then pivots the resulting matrix around a
 * fixed center point. The animation framework calls initialize before frames are drawn, and
 * initialize creates the Camera that applyTransformation reads. The perspective terms of the
 * matrix are divided by the screen density before the pivot is applied.
 */
package com.norlatix.wallet.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    /**
     * Z offset in camera units. With reverse false it starts at depth and falls to zero; with
     * reverse true it grows from zero to depth.
     */
    private final float depth;
    private final boolean reverse;
    private final float density;

    /**
     * Holds only AXIS_X or AXIS_Y, and starts as AXIS_X in the constructor.
     */
    private int axis;

    private Camera camera;

    public final static int AXIS_X = 1;
    public final static int AXIS_Y = 2;

    public FlipAnimation(Context context, float fromDegrees, float toDegrees,
                         float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;

        this.density = context.getResources().getDisplayMetrics().density;
        this.axis = AXIS_X;
    }

    /**
     * Any other value is ignored and the current axis is kept.
     */
    public void setAxis(int axis) {
        if (axis == AXIS_X || axis == AXIS_Y) {
            this.axis = axis;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation. For example, from 0 to 180 at interpolatedTime 0.5 gives 90
        // degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        Log.i("interpolatedTime",String.valueOf(interpolatedTime));

        // The save/restore pair keeps this frame's translate and rotate from piling onto the next
        // frame's, since the same Camera is reused.
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        if (axis == AXIS_Y) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }

        camera.getMatrix(matrix);
        camera.restore();

        // Scales the two perspective entries down by density. For example, at density 3 they
        // become a third of their size, which weakens the foreshortening.
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        mValues[Matrix.MPERSP_0] = mValues[Matrix.MPERSP_0] / density;
        mValues[Matrix.MPERSP_1] = mValues[Matrix.MPERSP_1] / density;
        matrix.setValues(mValues);

        // The pre-translate moves (centerX, centerY) to the origin before the rotation, and the
        // post-translate moves it back, so the view turns about that point.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Created here rather than in the constructor, so applyTransformation would throw a
        // NullPointerException if it ran before initialize.
        camera = new Camera();
    }
}
