package com.transitionseverywhere;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

@TargetApi(14)
public class Fade extends Visibility {

    public Fade() {
    }

    public Fade(int fadingMode) {
        b(fadingMode);
    }

    public Fade(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fade);
        // The current mode, from b(), is the default, so a missing attribute leaves the mode
        // unchanged.
        int fadingMode = a.getInt(R.styleable.Fade_fadingMode, b());
        a.recycle();
        b(fadingMode);
    }

}
