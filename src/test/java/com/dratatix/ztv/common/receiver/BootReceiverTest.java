/*
 * Checks that the boot receiver starts the splash activity after ACTION_BOOT_COMPLETED when the
 * boot preference is 1, marking the start with a true isboot extra, and that it starts nothing
 * when the preference is 0.
 */
package com.dratatix.ztv.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dratatix.ztv.R;
import com.dratatix.ztv.modules.splash.activity.SplashActivity;
import com.dratatix.ztv.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * Stores the boot setting, hands a boot intent straight to a new receiver and returns the next
     * activity the application was asked to start, or null if there is none.
     */
    private Intent bootWith(int setting) {
        Application app = RuntimeEnvironment.getApplication();
        new SettingsManager(app).applySetting(R.string.pref_tit_boot, setting);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsTheLauncherOnlyWhenTheSettingIsOn() {
        Intent started = bootWith(1);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isboot", false));

        // The first call already took its intent off the queue, so null here means the second boot
        // started nothing.
        assertNull(bootWith(0));
    }
}
