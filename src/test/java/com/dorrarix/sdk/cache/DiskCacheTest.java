/*
 * Checks DiskCache.get against an age limit in milliseconds. A fresh entry comes back within
 * 60000, the same entry 50 ms later is null with a limit of 20, a limit of -1 returns it whatever
 * its age, and a key never stored is null.
 */
package com.dorrarix.sdk.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void replyExpiresAfterItsTimeToLive() throws Exception {
        DiskCache cache = new DiskCache(RuntimeEnvironment.getApplication());
        cache.put("channels_en", "{\"error_code\":0}");
        assertEquals("{\"error_code\":0}", cache.get("channels_en", 60000));

        // Sleeps past the 20 ms limit used on the next line.
        Thread.sleep(50);
        assertNull(cache.get("channels_en", 20));
        assertEquals("{\"error_code\":0}", cache.get("channels_en", -1));
        assertNull(cache.get("articles_en", -1));
    }
}
