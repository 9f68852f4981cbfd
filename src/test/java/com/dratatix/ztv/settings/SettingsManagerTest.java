/*
 * Checks, under Robolectric, that values given to one SettingsManager through applySetting are
 * read back by a second instance built on the same application, and that a setting this test never
 * applies reads as 0.
 */
package com.dratatix.ztv.settings;

import static org.junit.Assert.assertEquals;

import com.dratatix.ztv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void menuChoicesAreKeptAndShownAgain() {
        SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());
        settings.applySetting(R.string.pref_tit_view_mode, 4);
        settings.applySetting(R.string.pref_tit_messages, 1);
        settings.applySetting(R.string.pref_tit_fix, 1);

        // A second instance can only see the choices if they outlived the first object.
        SettingsManager again = new SettingsManager(RuntimeEnvironment.getApplication());
        // The view-mode choice 4 is also what getVideoMode reports.
        assertEquals(4, again.getVideoMode());
        assertEquals(4, again.getSettingValue(R.string.pref_tit_view_mode));
        assertEquals(1, again.getSettingValue(R.string.pref_tit_messages));
        assertEquals(1, again.getSettingValue(R.string.pref_tit_fix));
        // Background play was never set here, so 0 is expected as its unset value.
        assertEquals(0, again.getSettingValue(R.string.pref_title_enable_background_play));
    }
}
