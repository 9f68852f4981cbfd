package com.transitionseverywhere;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

@TargetApi(14)
public class ChangeScroll extends Transition {

    public ChangeScroll() {
    }

    /**
     * Inflation constructor. Attributes are handled by Transition.
     */
    public ChangeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
