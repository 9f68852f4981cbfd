/*
 * A visibility transition that fades views in by animating alpha from 0 to 1 when they appear, and
 * out from 1 to 0 when they disappear. Its mode is handed to setMode, either from the constructor
 * argument or from the fadingMode attribute.
 */
package com.transitionseverywhere;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Fade extends Visibility {

    public Fade() {
    }

    public Fade(int fadingMode) {
        setMode(fadingMode);
    }

    public Fade(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fade);
        // The current mode, from getMode(), is the default, so a missing attribute leaves the mode
        // unchanged.
        int fadingMode = a.getInt(R.styleable.Fade_fadingMode, getMode());
        a.recycle();
        setMode(fadingMode);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                             TransitionValues endValues) {
        // The alpha values are fixed, so a view that starts partly transparent jumps to 0 before
        // fading in and finishes fully opaque.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                                TransitionValues endValues) {
        // The view is left at alpha 0 when this animator finishes.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
    }

}
