/*
 * A LinearLayout that shows one of two inflated sections, a spinning progress icon or an
 * empty-state message, or hides itself, and can hand the loading state to an optional external
 * placeholder view. showLoading and setStateAnimated switch states with fade animations through
 * appearView and disappearView, while setStateImmediate only sets visibilities. rotateAnimation is
 * non-null from startRotation until stopRotation, and the state methods read it to decide whether
 * to start or stop the spinner.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.ztv.R;

public class EmptyLoadingView extends LinearLayout {

    private ImageView progressView;
    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;
    private View dataLoadingView;

    private Animation rotateAnimation;

    public EmptyLoadingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with this as the root, so the layout's children become children of this view.
        LayoutInflater.from(context).inflate(R.layout.empty_loading_layout, this);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressView = (ImageView) findViewById(R.id.empty_progress_view);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            emptyLayout.setBackground(null);
        } else {
            emptyLayout.setBackgroundDrawable(null);
        }
        emptyTextView = (TextView) findViewById(R.id.empty_textview);
        emptyTextView.getPaint().setFakeBoldText(true);
    }

    public void setDataLoadingView(View view) {
        this.dataLoadingView = view;
    }

    /**
     * Acts only when no placeholder is set. Callers pass immediate or isSuccess as loading, so
     * true gives wrap_content and false gives match_parent with no background. It writes through
     * getLayoutParams(), so this view must already have layout params.
     */
    private void applyLayoutHeight(boolean loading) {
        if (dataLoadingView == null) {
            // 显示进度时使用wrap_content，显示空图标时使用match_parent
            if (loading) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(null);
                } else {
                    setBackgroundDrawable(null);
                }
            }
        }
    }

    public void showLoading(boolean immediate) {
        applyLayoutHeight(immediate);

        progressLayout.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        if (dataLoadingView != null && immediate) {
            // appear runs first and may start the spinner; hiding this view afterwards stops it
            // again, so only the placeholder stays active.
            appearView(dataLoadingView);
            disappearView(this);
        } else {
            appearView(this);
            disappearView(dataLoadingView);
        }
    }

    /**
     * 使用淡入淡出动画设置布局状态
     */
    public void setStateAnimated(boolean isSuccess, boolean animate) {
        // Only the non-animated path changes anything; with animate true the call returns without
        // changing state.
        if (!animate) {
            applyLayoutHeight(isSuccess);
            disappearView(dataLoadingView);
            if (isSuccess) {
                disappearView(this);
            } else {
                appearView(this);
                progressLayout.setVisibility(View.GONE);
                stopRotation(progressView);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 将view设置为渐入显示状态
     */
    private void appearView(View view) {
        if (view == null) {
            return;
        }

        // Only a GONE view fades in; an INVISIBLE view is left hidden, and a visible one is not
        // animated again.
        if (view.getVisibility() == GONE) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appear));
            view.setVisibility(VISIBLE);
        }

        // Starts the spinner whenever it is not running, even when the view being shown is the
        // placeholder.
        if (rotateAnimation == null) {
            startRotation(progressView);
        }
    }

    /**
     * 将view设置为消失状态
     */
    private void disappearView(View view) {
        if (view == null) {
            return;
        }

        if (view.getVisibility() == VISIBLE) {
            // The fade plays only while the view and all its ancestors are visible, but the view
            // is set GONE either way.
            if (view.isShown()) {
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.disappear));
            }
            view.setVisibility(GONE);
        }

        // Stops the spinner only when this view, which holds it, is hidden: hiding dataLoadingView
        // while this view shows the loading state leaves it turning.
        if (view == this && rotateAnimation != null) {
            stopRotation(progressView);
        }
    }

    /**
     * 直接设置布局状态
     */
    public void setStateImmediate(boolean isSuccess, boolean isLoading) {
        // Sets visibilities at once, without fades. While loading, the placeholder replaces this
        // view only when one is set and isSuccess is true; otherwise this view shows the spinner.
        applyLayoutHeight(isSuccess);
        if (isLoading) {
            if (dataLoadingView != null && isSuccess) {
                this.setVisibility(View.GONE);
                dataLoadingView.setVisibility(VISIBLE);
            } else {
                this.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                // startRotation builds a new animation on every call, replacing any running one.
                startRotation(progressView);
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            if (dataLoadingView != null) {
                dataLoadingView.setVisibility(View.GONE);
            }
            if (isSuccess) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                stopRotation(progressView);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setEmptyText(int resId) {
        emptyTextView.setText(resId);
    }

    public void setEmptyText(CharSequence str) {
        emptyTextView.setText(str);
    }

    public void startRotation(ImageView mRotationIcon) {
        progressLayout.setVisibility(View.VISIBLE);
        // Makes a full turn about the icon's centre every 800 ms at constant speed, repeating
        // until stopRotation clears it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800L);
        mRotationIcon.startAnimation(rotateAnimation);
    }

    public void stopRotation(ImageView mRotationIcon) {
        // Does nothing when the spinner is not running, so it may be called repeatedly.
        if (rotateAnimation != null) {
            mRotationIcon.clearAnimation();
            rotateAnimation = null;
            progressLayout.setVisibility(View.GONE);
        }
    }
}
