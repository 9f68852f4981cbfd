package com.transitionseverywhere;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class ArcMotion extends PathMotion {

    /**
     * tan(35°) is half the default 70° maximum, so it equals angleToTan(70).
     */
    private static final float defaultMaxAngleTan
            = (float) Math.tan(Math.toRadians(35));
    private float minimumHorizontalAngle = 0;
    private float minimumVerticalAngle = 0;
    private float maximumAngle = 70;
    private float minimumHorizontalTan = 0;
    private float minimumVerticalTan = 0;
    private float maximumTan = defaultMaxAngleTan;

    public ArcMotion() {
    }

    public ArcMotion(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ArcMotion);
        // Each setter validates its value, so an attribute outside [0, 90] throws during
        // inflation.
        setMinimumVerticalAngle(a.getFloat(
                R.styleable.ArcMotion_minimumVerticalAngle, 0));
        setMinimumHorizontalAngle(a.getFloat(
                R.styleable.ArcMotion_minimumHorizontalAngle, 0));
        setMaximumAngle(a.getFloat(R.styleable.ArcMotion_maximumAngle, 70));
        a.recycle();
    }

    // tangent of half the angle; the angle must lie within [0, 90] degrees
    private static float angleToTan(float angle) {
        if (angle < 0 || angle > 90) {
            throw new IllegalArgumentException("Arc must be between 0 and 90 degrees");
        }
        // Half the angle is used. For example, 70° gives tan(35°) ≈ 0.700.
        return (float) Math.tan(Math.toRadians(angle / 2));
    }

    public void setMinimumHorizontalAngle(float angleInDegrees) {
        // The degree value and its tangent change only together, through these setters.
        minimumHorizontalAngle = angleInDegrees;
        minimumHorizontalTan = angleToTan(angleInDegrees);
    }

    public void setMinimumVerticalAngle(float angleInDegrees) {
        minimumVerticalAngle = angleInDegrees;
        minimumVerticalTan = angleToTan(angleInDegrees);
    }

    public void setMaximumAngle(float angleInDegrees) {
        maximumAngle = angleInDegrees;
        maximumTan = angleToTan(angleInDegrees);
    }

}
