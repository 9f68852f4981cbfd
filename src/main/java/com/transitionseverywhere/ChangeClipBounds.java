package com.transitionseverywhere;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.transitionseverywhere.utils.f;

@TargetApi(14)
public class ChangeClipBounds extends  Transition {
    /**
     * This is the key under which the view's clip bounds are stored in the transition values.
     */
    private static final String[] transitionProperties = {
            "android:clipBounds:clip",
    };
    /**
     * The property is null below API 14, so callers must check for null. Both reading and writing
     * go through f.
     */
    public static Property<View, Rect> clipBoundsProperty = Build.VERSION.SDK_INT >= 14 ?
            new Property<View, Rect>(Rect.class, "clipBounds") {
                @Override
                public void set(View object, Rect value) {
                    f.a(object, value);
                }

                @Override
                public Rect get(View object) {
                    return f.a(object);
                }
            } : null;

    public ChangeClipBounds() {
    }

    public ChangeClipBounds(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
