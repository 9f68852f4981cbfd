/*
 * A transition that animates a view's clip rectangle between scenes. The start and end captures
 * each record the clip bounds under one key, or the full view rectangle when no clip is set.
 * createAnimator then drives clipBoundsProperty from the start rectangle to the end rectangle with
 * a RectEvaluator, but only when the two differ.
 */
package com.transitionseverywhere;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.transitionseverywhere.utils.RectEvaluator;
import com.transitionseverywhere.utils.ViewUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ChangeClipBounds extends  Transition {
    /**
     * These are the keys this transition captures and reports through getTransitionProperties.
     */
    private static final String[] transitionProperties = {
            "android:clipBounds:clip",
    };
    /**
     * The property is null below API 14, so callers must check for null. Both reading and writing
     * go through ViewUtils.
     */
    public static Property<View, Rect> clipBoundsProperty = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
            new Property<View, Rect>(Rect.class, "clipBounds") {
                @Override
                public void set(View object, Rect value) {
                    ViewUtils.setClipBounds(object, value);
                }

                @Override
                public Rect get(View object) {
                    return ViewUtils.getClipBounds(object);
                }
            } : null;

    public ChangeClipBounds() {
    }

    public ChangeClipBounds(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String[] getTransitionProperties() {
        return transitionProperties;
    }

    private void captureValues(TransitionValues values) {
        Rect clip = ViewUtils.getClipBounds(values.view);
        // A view with no clip is recorded as its own 0,0,width,height rectangle, so moving to or
        // from no clip still animates. For example, a 200x100 view gives Rect(0,0,200,100).
        values.values.put(transitionProperties[0], clip == null
                ? new Rect(0, 0, values.view.getWidth(), values.view.getHeight()) : clip);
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
        // No animator is made when the view is missing from either scene or the property is
        // unavailable below API 14.
        if (startValues == null || endValues == null || clipBoundsProperty == null) {
            return null;
        }
        Rect start = (Rect) startValues.values.get(transitionProperties[0]);
        Rect end = (Rect) endValues.values.get(transitionProperties[0]);
        // Rect.equals compares all four edges, so identical clips produce no animator.
        if (start.equals(end)) {
            return null;
        }
        // The end value may be the full-view rectangle, in which case the view ends clipped to its
        // own size.
        return ObjectAnimator.ofObject(endValues.view, clipBoundsProperty, new RectEvaluator(), start, end);
    }

}
