/*
 * Shows that a broadcast of BaseActivity.ACTION_SERVER_MESSAGE with message_type 12 reaches
 * HostActivity's handleSourceSwitch with the channelID and stID extras and type 2, recorded as
 * channel/stId/type.
 */
package com.dratatix.ztv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void serverMessageReachesTheReservationHook() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent message = new Intent(BaseActivity.ACTION_SERVER_MESSAGE);
        message.putExtra("message_type", 12);
        message.putExtra("message", "News");
        message.putExtra("channelID", 7);
        message.putExtra("stID", "st-7");
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // The receiver runs on the main looper, so it is idled before switched is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7/st-7/2", activity.switched);
    }
}
