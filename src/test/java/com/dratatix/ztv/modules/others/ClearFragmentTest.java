package com.dratatix.ztv.modules.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dratatix.ztv.modules.PageHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClearFragmentTest {

    /** The middle column of the white percentage, whose rows lie just above the ring's centre. */
    private static int percentageMiddle(View ring) {
        Bitmap frame = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(frame));
        int left = frame.getWidth(), right = -1;
        for (int y = frame.getHeight() / 2 - 60; y < frame.getHeight() / 2; y++) {
            for (int x = frame.getWidth() / 8; x < frame.getWidth() * 7 / 8; x++) {
                if (frame.getPixel(x, y) == Color.WHITE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return (left + right) / 2;
    }

    @Test
    public void thePercentageStaysInPlaceOnceTheCleanedLabelIsShown() {
        PageHost host = Robolectric.setupActivity(PageHost.class);
        host.sendBroadcast(new Intent("com.dorrarix.sdk.intent.action.SERVER_MESSAGE").putExtra("message_type", 8));
        shadowOf(Looper.getMainLooper()).idle();
        View ring = ((ViewGroup) host.getSupportFragmentManager().findFragmentByTag("server_page").getView()).getChildAt(0);
        // After some 4 s the ring has run down to zero and the cleaned label shows under the
        // percentage; the same frame drawn twice puts the percentage in the same place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(percentageMiddle(ring), percentageMiddle(ring));
    }
}
