/*
 * Sends the SDK server-message broadcast with message_type 9 to a PageHost and checks that it
 * shows a DeviceInfoFragment tagged server_page. A full Back key press, down and then up, must
 * then remove that page without finishing the activity.
 */
package com.dratatix.ztv.modules.others;
import android.content.Intent;
import android.view.KeyEvent;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.others.views.DeviceInfoFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPageTest {
  @Test public void serverMessageOpensTheDeviceInfoPageAndBackClosesIt() {
    PageHost host = Robolectric.setupActivity(PageHost.class);
    host.sendBroadcast(new Intent("com.dorrarix.sdk.intent.action.SERVER_MESSAGE").putExtra("message_type", 9));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(host.getSupportFragmentManager().findFragmentByTag("server_page") instanceof DeviceInfoFragment);
    host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // Idling runs the pending fragment removal before the tag lookup.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertNull(host.getSupportFragmentManager().findFragmentByTag("server_page"));
    assertFalse(host.isFinishing());
  }
}
