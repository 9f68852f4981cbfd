/*
 * Gives a relative layout slide-in and slide-out animations around show() and hide().
 * setInAnimation and setOutAnimation store a type, duration and optional listener for each
 * direction, and getInAnim and getOutAnim build a new TranslateAnimation from AnimationHelper on
 * every call, wrapping the caller's listener. One animating flag covers both directions: it is set
 * when an animation starts and cleared when it ends. hide() does nothing while it is set, and
 * show() will not start an animation while it is set. The hiding flag links an out animation to
 * the GONE set at its end, so show() can cancel a pending hide.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.dratatix.ztv.utils.AnimationHelper;

public class BaseAnimRelativeLayout extends BaseRelativeLayout{
    public BaseAnimRelativeLayout(Context context) {
        super(context);
    }

    public BaseAnimRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both types go to AnimationHelper.createSlideAnimation. When it returns null, show() and
     * hide() change visibility without animating.
     */
    private int inAnimType = -1;
    private int outAnimType = -1;
    /**
     * Durations are in milliseconds, as given to Animation.setDuration. Each is 500 until its
     * setter changes it.
     */
    private long inDuration = 500;
    private long outDuration = 500;

    /**
     * True from an animation's start callback until its end callback, for both directions.
     */
    private boolean animating;
    /**
     * Set by hide() when it gives the view its out animation; show() clears it, which keeps that
     * animation's end from hiding the view.
     */
    private boolean hiding;
    /**
     * Either may be null. Each receives the start, repeat and end callbacks forwarded from its own
     * direction.
     */
    private AnimationListener inListener, outListener;

    /**
     * Applies from the next show(), because getInAnim builds its animation afresh on each call.
     */
    public void setInAnimation(int inAnimType, long duration, AnimationListener listener) {
        this.inAnimType = inAnimType;
        this.inDuration = duration;
        this.inListener = listener;
    }

    public void setOutAnimation(int outAnimType, long duration, AnimationListener listener) {
        this.outAnimType = outAnimType;
        this.outDuration = duration;
        this.outListener = listener;
    }

    private TranslateAnimation getInAnim() {
        final TranslateAnimation inAnim =
                AnimationHelper.getInstance().createSlideAnimation(inAnimType, true);
        if (inAnim == null) {
            return null;
        }

        inAnim.setDuration(inDuration);
        // Keeps the animating flag in step before forwarding each callback to inListener.
        inAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                if (inListener != null) {
                    inListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (inListener != null) {
                    inListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (inListener != null) {
                    inListener.onAnimationRepeat(animation);
                }
            }
        });
        return inAnim;
    }

    private TranslateAnimation getOutAnim() {
        final TranslateAnimation outAnim =
                AnimationHelper.getInstance().createSlideAnimation(outAnimType, false);
        if (outAnim == null) {
            return null;
        }

        outAnim.setDuration(outDuration);
        outAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                if (outListener != null) {
                    outListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // show() has cleared this animation since hide() gave it: the view stays shown.
                if (!hiding) {
                    return;
                }
                // The view leaves the screen only here. hide() kept it VISIBLE so the slide-out
                // could be drawn. outListener gets no end callback when show() cancelled the hide.
                setVisibility(GONE);
                if (outListener != null) {
                    outListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (outListener != null) {
                    outListener.onAnimationRepeat(animation);
                }
            }
        });
        return outAnim;
    }

    public void show() {
        // An out animation keeps the view VISIBLE until it ends, so it is cleared first and the
        // view stays shown: its end, run at once or posted once a frame of it is drawn, finds
        // hiding cleared and leaves the view VISIBLE.
        if (hiding) {
            hiding = false;
            clearAnimation();
        }
        // A view that is already visible gets no in animation, so a second show() does nothing.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);

        TranslateAnimation inAnim = getInAnim();
        if (inAnim != null) {
            // While an animation is marked as running, the view is made visible at once and that
            // animation is left in place.
            if (!animating) {
                clearAnimation();
                setAnimation(inAnim);
            }
            return;
        }
    }

    public void hide() {
        // Ignored while the view is not visible or while either animation runs, so a hide() during
        // the slide-in is dropped.
        if (getVisibility() != View.VISIBLE || animating) {
            return;
        }

        TranslateAnimation outAnim = getOutAnim();
        if (outAnim != null) {
            clearAnimation();
            setAnimation(outAnim);
            hiding = true;
            return;
        }
        // With no out animation, the view is hidden immediately.
        setVisibility(View.GONE);
    }

    /**
     * Also true during a slide-out, because the view stays VISIBLE until that animation ends.
     */
    public boolean isVisibleNow(){
        return  (getVisibility()==VISIBLE);
    }
}
