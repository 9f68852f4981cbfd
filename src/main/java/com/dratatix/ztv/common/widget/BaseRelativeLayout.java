/*
 * A RelativeLayout base class that keeps a private focused flag. onFocusChanged, onChanged,
 * setChange and setFocusState all write it. Subclasses get an init(Context) hook that runs once
 * during construction. BaseAnimRelativeLayout and MenuButtonLayout build on it.
 */
package com.dratatix.ztv.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseRelativeLayout extends RelativeLayout implements BooleanCallback{

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs inside the constructor, before any subclass field initialisers. A value a
        // subclass's init assigns to a field with an initialiser is overwritten afterwards.
        initAttrs(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only stores the flag. It does not call onChanged, so subclass reactions in onChanged
        // need their own caller.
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

    public void setChange(boolean focused){
        this.focused = focused;
    }

    @Override
    public void onChanged(boolean on) {
         this.focused = on;
    }

    public void setFocusState(boolean focus){
        this.focused = focus;
    }
}
