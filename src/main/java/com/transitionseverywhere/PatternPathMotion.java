/*
 * Moves a view along a given pattern path, scaled and rotated to fit each start and end pair.
 * setPattern computes normalizeMatrix and stores the transformed pattern in normalizedPath.
 * getPath then maps that normalized path onto the real endpoints. pattern keeps the last path
 * given. The default constructor uses a straight unit line, and the XML constructor requires
 * patternPathData.
 */
package com.transitionseverywhere;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;

/**
 * An implementation of {@link PathMotion} that follows a pattern {@link Path}.
 * The pattern is normalized so that it starts at (0, 0) and ends at (1, 0).
 */
public class PatternPathMotion extends PathMotion {

    private final Path normalizedPath;
    private final Matrix normalizeMatrix = new Matrix();
    private Path pattern;

    /**
     * The unit line from (0,0) to (1,0) is already normalized, so it serves as both the pattern
     * and the normalized path, which gives straight-line motion.
     */
    public PatternPathMotion() {
        normalizedPath = new Path();
        normalizedPath.lineTo(1, 0);
        pattern = normalizedPath;
    }

    public PatternPathMotion(Context context, AttributeSet attrs) {
        normalizedPath = new Path();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PatternPathMotion);
        try {
            String pathData = a.getString(
                    R.styleable.PatternPathMotion_patternPathData);
            // A missing attribute fails inflation, and the finally block still recycles the
            // TypedArray.
            if (pathData == null) {
                throw new RuntimeException("pathData must be supplied for patternPathMotion");
            }
            Path path = PathParser.createPathFromPathData(pathData);
            setPattern(path);
        } finally {
            a.recycle();
        }
    }

    public void setPattern(Path patternPath) {
        // The endpoints are measured along the path, with the position at full length as the end
        // and the position at 0 as the start. A pattern that ends where it starts has zero
        // distance and cannot be scaled, hence the exception.
        PathMeasure pathMeasure = new PathMeasure(patternPath, false);
        float length = pathMeasure.getLength();
        float[] pos = new float[2];
        pathMeasure.getPosTan(length, pos, null);
        float endX = pos[0];
        float endY = pos[1];
        pathMeasure.getPosTan(0, pos, null);
        float startX = pos[0];
        float startY = pos[1];
        if (startX == endX && startY == endY) {
            throw new IllegalArgumentException("pattern must not end at the starting point");
        }

        // The steps run translate, then scale, then rotate. For example, a pattern from (10,10) to
        // (10,30) is moved to start at the origin, scaled by 1/20 and rotated by -90 degrees, so
        // it ends at (1,0).
        normalizeMatrix.setTranslate(-startX, -startY);
        float dx = endX - startX;
        float dy = endY - startY;
        float distance = (float) Math.hypot(dx, dy);
        float scale = 1 / distance;
        normalizeMatrix.postScale(scale, scale);
        double angle = Math.atan2(dy, dx);
        normalizeMatrix.postRotate((float) Math.toDegrees(-angle));

        if (patternPath != null) {
            patternPath.transform(normalizeMatrix, normalizedPath);
        }
        pattern = patternPath;
    }

    @Override
    public Path getPath(float startX, float startY, float endX, float endY) {
        // The normalized pattern is scaled to the distance, turned to the direction and moved to
        // the start.
        double dx = endX - startX;
        double dy = endY - startY;
        // For example, from (0,0) to (0,50) the path is scaled by 50 and rotated 90 degrees, so
        // the normalized end (1,0) lands on (0,50).
        float length = (float) Math.hypot(dx, dy);
        Matrix matrix = new Matrix();
        matrix.setScale(length, length);
        matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)));
        matrix.postTranslate(startX, startY);
        Path path = new Path();
        normalizedPath.transform(matrix, path);
        return path;
    }

}
