/*
 * Exercises transition helpers with Robolectric's native graphics, so Path and PathMeasure compute
 * real geometry. pointAt samples a path at a fraction of its length, and bend measures how far an
 * ArcMotion path's midpoint lies from the straight-line midpoint (100, 50) of the move from (0, 0)
 * to (200, 100). The tests cover ArcMotion's angle limit, PatternPathMotion scaling a pattern onto
 * a move, and Fade raising a view's alpha as its animator runs on the idled main looper.
 */
package com.transitionseverywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransitionsTest {

    private static float[] pointAt(Path path, float fraction) {
        PathMeasure measure = new PathMeasure(path, false);
        float[] pos = new float[2];
        // Takes the position at distance length × fraction along the path, with null skipping the
        // tangent; fraction 0.5 gives the point halfway along the curve, not necessarily at x =
        // 100.
        measure.getPosTan(measure.getLength() * fraction, pos, null);
        return pos;
    }

    private static float bend(ArcMotion motion) {
        float[] middle = pointAt(motion.getPath(0, 0, 200, 100), 0.5f);
        // Distance from the chord's midpoint: 0 for a straight line, larger the more the arc bows
        // out.
        return (float) Math.hypot(middle[0] - 100, middle[1] - 50);
    }

    @Test
    public void arcMotionBendsBetweenThePointsWithinItsMaximumAngle() {
        ArcMotion motion = new ArcMotion();
        // However it curves, the path must still end at the target point, within half a pixel.
        float[] end = pointAt(motion.getPath(0, 0, 200, 100), 1);
        assertEquals(200, end[0], 0.5f);
        assertEquals(100, end[1], 0.5f);
        float wide = bend(motion);
        // The default arc must bow out by more than 5 pixels.
        assertTrue(wide > 5);
        // Capping the arc's angle at 10 degrees must at least halve that bow.
        motion.setMaximumAngle(10);
        assertTrue(bend(motion) < wide / 2);
    }

    @Test
    public void patternPathMotionStretchesItsPatternOverTheMove() {
        PatternPathMotion motion = new PatternPathMotion();
        Path pattern = new Path();
        pattern.moveTo(0, 0);
        pattern.lineTo(1, 1);
        pattern.lineTo(2, 0);
        motion.setPattern(pattern);
        // The pattern is scaled so its ends meet (10, 10) and (110, 10), a factor of 100 / 2 = 50,
        // so its peak at (1, 1) lands at (10 + 50, 10 + 50) = (60, 60); the tent is symmetric, so
        // half its length is that peak.
        float[] middle = pointAt(motion.getPath(10, 10, 110, 10), 0.5f);
        assertEquals(60, middle[0], 0.5f);
        assertEquals(60, middle[1], 0.5f);
    }

    @Test
    public void fadeBringsAViewInFromTransparent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        // Invisible at the start, so Fade sees the view appearing.
        child.setVisibility(View.INVISIBLE);
        root.addView(child, 100, 100);
        activity.setContentView(root);

        Fade fade = new Fade();
        TransitionValues start = new TransitionValues(child);
        fade.captureStartValues(start);
        child.setVisibility(View.VISIBLE);
        TransitionValues end = new TransitionValues(child);
        fade.captureEndValues(end);
        // Built from the two captured states, INVISIBLE then VISIBLE, so the animator fades the
        // view in.
        Animator animator = fade.createAnimator(root, start, end);
        animator.setDuration(300);
        animator.start();
        // Right after start the view is at alpha 0.
        assertEquals(0f, child.getAlpha(), 0.01f);
        // Running the main looper 400 ms, past the 300 ms duration, lets the animation finish at
        // alpha 1.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1f, child.getAlpha(), 0.01f);
    }
}
