package com.transitionseverywhere;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.ImageView;

@TargetApi(14)
public class ChangeImageTransform extends Transition {

    /**
     * Both the image matrix and the view bounds are captured under these keys.
     */
    private static final String[] transitionProperties = {
            "android:changeImageTransform:matrix",
            "android:changeImageTransform:bounds"
    };
    /**
     * The property is null below API 14.
     */
    private static Property<ImageView, Matrix> animatedTransformProperty =
            Build.VERSION.SDK_INT >= 14 ? new Property<ImageView, Matrix>(Matrix.class, "animatedTransform") {

                @Override
                public void set(ImageView object, Matrix value) {
                    com.transitionseverywhere.utils.b_2.a(object, value);
                }

                @Override
                public Matrix get(ImageView object) {
                    // get always returns null, so the property is write-only: animators can set
                    // the matrix but never read it back.
                    return null;
                }
            } : null;

    public ChangeImageTransform() {
    }

    public ChangeImageTransform(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
