/*
 * A state-aware TextView that enlarges its text while it is enabled and selected. The larger size
 * comes from the textSizeSelected attribute or, when that is absent, is 1.2 times the base size.
 * The switch happens in drawableStateChanged, so every change of selection or enabled state
 * applies it again.
 */
package com.dratatix.ztv.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dratatix.ztv.R;

// 跑马灯TextView
public class MarqueeTextView extends MRCustomStateTextView
{
    public static final String TAG = "MarqueeTextView";

    private int lineCount = -1;

    /**
     * Field initializers run after the superclass constructor has applied the XML text size, so
     * this captures the declared size.
     */
    private float baseTextSize = getTextSize();
    private float selectedTextSize;

    public MarqueeTextView(Context context) {
        super(context);
        // For example, a base of 20 px gives 24 px when selected.
        selectedTextSize = baseTextSize * 1.2f;
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedTextSize = baseTextSize * 1.2f;
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MRCustomStateTextView);
            if (null != ta) {
                // textSizeSelected of the shared styleable is read as a pixel dimension.
                if (ta.hasValue(R.styleable.MRCustomStateTextView_textSizeSelected)) {
                    selectedTextSize = ta.getDimension(R.styleable.MRCustomStateTextView_textSizeSelected, 0.0f);
                } else {
                    selectedTextSize = baseTextSize * 1.2f;
                }

                ta.recycle();
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Both sizes are still 0 while the superclass constructor refreshes drawable state, and
        // this guard skips that call. A textSizeSelected of 0 also leaves the text size alone.
        if ((baseTextSize > 0.0f) && (selectedTextSize > 0.0f))
        {
            //如果可用并且被选中,字体放大
            if (isEnabled() && isSelected()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
            }
        }
    }


}
