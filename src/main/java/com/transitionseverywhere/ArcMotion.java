/*
 * Produces a curved path between two points for transitions, drawn as a cubic Bézier built around
 * one arc point. Angles are given in degrees, in code or XML, and are stored as tangents of half
 * the angle. getPath first places the arc point on the segment's perpendicular bisector, level
 * with the end point along the dominant direction of motion. It then clamps that point's distance
 * from the midpoint between the minimum angle for that direction and the maximum angle.
 */
package com.transitionseverywhere;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;

public class ArcMotion extends PathMotion {

    /**
     * tan(35°) is the half-angle tangent of the default 70 degree maximum.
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
        // Each setter checks its range and throws for an angle outside 0 to 90, so a bad XML value
        // fails inflation.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ArcMotion);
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
        return (float) Math.tan(Math.toRadians(angle / 2));
    }

    public void setMinimumHorizontalAngle(float angleInDegrees) {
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

    @Override
    public Path getPath(float startX, float startY, float endX, float endY) {
        // The control point lies on the perpendicular bisector of the segment; its distance from
        // the midpoint is bounded by the minimum and maximum arc angles.
        Path path = new Path();
        path.moveTo(startX, startY);
        float deltaX = endX - startX;
        float deltaY = endY - startY;
        float h2 = deltaX * deltaX + deltaY * deltaY;
        float midX = (startX + endX) / 2;
        float midY = (startY + endY) / 2;
        // Squared distances avoid square roots. midDist2 is the square of half the segment length.
        float midDist2 = h2 * 0.25f;
        float ex;
        float ey;
        float minimumArcDist2;
        if (Math.abs(deltaX) < Math.abs(deltaY)) {
            // vertical movement: the control point sits on a horizontal line through the end
            float eDistY = h2 / (2 * deltaY);
            ex = endX;
            ey = endY - eDistY;
            minimumArcDist2 = midDist2 * minimumVerticalTan * minimumVerticalTan;
        } else {
            // From start (0,0) to end (100,50), h2 is 12500 and eDistX is 62.5, which gives the
            // arc point (37.5,50). That point is 62.5 from both ends, so it lies on the bisector.
            float eDistX = h2 / (2 * deltaX);
            ex = endX - eDistX;
            ey = endY;
            minimumArcDist2 = midDist2 * minimumHorizontalTan * minimumHorizontalTan;
        }
        float arcDistX = midX - ex;
        float arcDistY = midY - ey;
        float arcDist2 = arcDistX * arcDistX + arcDistY * arcDistY;
        float maximumArcDist2 = midDist2 * maximumTan * maximumTan;
        float newArcDistance2 = 0;
        // Only a distance outside the range is rescaled, and otherwise the arc point is kept. In
        // the (100,50) example, arcDist2 is 781.25, below the maximum of 3125 × tan²35° ≈ 1532, so
        // nothing changes.
        if (arcDist2 < minimumArcDist2) {
            newArcDistance2 = minimumArcDist2;
        } else if (arcDist2 > maximumArcDist2) {
            newArcDistance2 = maximumArcDist2;
        }
        if (newArcDistance2 != 0) {
            // Moving along the bisector by sqrt(new/old) makes the squared distance equal the
            // bound exactly.
            float ratio2 = newArcDistance2 / arcDist2;
            float ratio = (float) Math.sqrt(ratio2);
            ex = midX + (ratio * (ex - midX));
            ey = midY + (ratio * (ey - midY));
        }
        // Each Bézier control point sits halfway between one end point and the arc point.
        float control1X = (startX + ex) / 2;
        float control1Y = (startY + ey) / 2;
        float control2X = (ex + endX) / 2;
        float control2Y = (ey + endY) / 2;
        path.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY);
        return path;
    }

}
