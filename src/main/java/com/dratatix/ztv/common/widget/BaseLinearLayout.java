/*
 * A LinearLayout base class that keeps a private focused flag. onFocusChanged, the BooleanCallback
 * method onChanged, setChange and setFocusState all write it. Subclasses get an init(Context) hook
 * that runs once while the view is constructed.
 */
package com.dratatix.ztv.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout implements BooleanCallback {


    public BaseLinearLayout(Context context) {
        this(context, null);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs inside the constructor. A subclass overriding initAttrs or init therefore runs
        // before its own field initialisers, which then overwrite anything those hooks assigned to
        // fields that have initialisers.
        initAttrs(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setFocusState(gainFocus);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The default ignores attrs and the style and only forwards to init(context).
     */
    public void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        init(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void init(Context context) {
    }

    private boolean focused;

    public void setChange(boolean focused) {
        this.focused = focused;
    }

    @Override
    public void onChanged(boolean on) {
        this.focused = on;
    }

    public void setFocusState(boolean focus) {
        this.focused = focus;
    }
}
