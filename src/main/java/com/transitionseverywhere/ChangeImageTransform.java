/*
 * A transition for ImageViews that animates the image matrix between scenes. For each ImageView it
 * records a copy of the image matrix and the view's layout bounds. Views of other types record
 * nothing and get no animator. createAnimator interpolates from the start matrix to the end matrix
 * with MatrixUtils.MatrixEvaluator and applies each frame through MatrixUtils.animateTransform. It
 * skips views whose matrix and bounds both stay the same.
 */
package com.transitionseverywhere;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.transitionseverywhere.utils.MatrixUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ChangeImageTransform extends Transition {

    private static final String[] transitionProperties = {
            "android:changeImageTransform:matrix",
            "android:changeImageTransform:bounds"
    };
    /**
     * This property only writes, and get returns null, so the animator depends on the explicit
     * start and end matrices given in createAnimator.
     */
    private static Property<ImageView, Matrix> animatedTransformProperty =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new Property<ImageView, Matrix>(Matrix.class, "animatedTransform") {

                @Override
                public void set(ImageView object, Matrix value) {
                    MatrixUtils.animateTransform(object, value);
                }

                @Override
                public Matrix get(ImageView object) {
                    return null;
                }
            } : null;

    public ChangeImageTransform() {
    }

    public ChangeImageTransform(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String[] getTransitionProperties() {
        return transitionProperties;
    }

    private void captureValues(TransitionValues values) {
        if (!(values.view instanceof ImageView)) {
            return;
        }
        ImageView view = (ImageView) values.view;
        // A copy is stored, so the captured value stays fixed even if the view's matrix changes
        // afterwards.
        values.values.put(transitionProperties[0], new Matrix(view.getImageMatrix()));
        // Layout bounds are kept so that a change of position or size alone, with an equal matrix,
        // still animates.
        values.values.put(transitionProperties[1],
                new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        // The matrix-key checks also exclude views that are not ImageViews, since their captures
        // stay empty.
        if (startValues == null || endValues == null || animatedTransformProperty == null
                || !startValues.values.containsKey(transitionProperties[0])
                || !endValues.values.containsKey(transitionProperties[0])) {
            return null;
        }
        Matrix start = (Matrix) startValues.values.get(transitionProperties[0]);
        Matrix end = (Matrix) endValues.values.get(transitionProperties[0]);
        if (start.equals(end) && startValues.values.get(transitionProperties[1])
                .equals(endValues.values.get(transitionProperties[1]))) {
            return null;
        }
        // The matrix key is only stored for ImageViews, so the cast holds.
        return ObjectAnimator.ofObject((ImageView) endValues.view, animatedTransformProperty,
                new MatrixUtils.MatrixEvaluator(), start, end);
    }

}
