/*
 * A transition that animates a view's scroll offsets between scenes. Each capture stores scrollX
 * and scrollY as Integers under two keys. createAnimator plays a scrollX animator and a scrollY
 * animator together from the start offsets to the end offsets whenever either value differs.
 */
package com.transitionseverywhere;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ChangeScroll extends Transition {

    private static final String[] transitionProperties = {
            "android:changeScroll:x",
            "android:changeScroll:y"
    };

    public ChangeScroll() {
    }

    public ChangeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String[] getTransitionProperties() {
        return transitionProperties;
    }

    private void captureValues(TransitionValues values) {
        // The values are stored as boxed Integers, which createAnimator unboxes with casts.
        values.values.put(transitionProperties[0], values.view.getScrollX());
        values.values.put(transitionProperties[1], values.view.getScrollY());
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
        if (startValues == null || endValues == null) {
            return null;
        }
        int startX = (Integer) startValues.values.get(transitionProperties[0]);
        int endX = (Integer) endValues.values.get(transitionProperties[0]);
        int startY = (Integer) startValues.values.get(transitionProperties[1]);
        int endY = (Integer) endValues.values.get(transitionProperties[1]);
        if (startX == endX && startY == endY) {
            return null;
        }
        // The view already holds its end scroll when the animator is created, so it is moved back
        // to the start offsets before animating from there.
        endValues.view.setScrollX(startX);
        endValues.view.setScrollY(startY);
        AnimatorSet set = new AnimatorSet();
        // ObjectAnimator calls the view's setScrollX and setScrollY by property name. For example,
        // going from (0,0) to (0,300) leaves scrollX at 0 while scrollY runs to 300.
        set.playTogether(ObjectAnimator.ofInt(endValues.view, "scrollX", startX, endX),
                ObjectAnimator.ofInt(endValues.view, "scrollY", startY, endY));
        return set;
    }

}
