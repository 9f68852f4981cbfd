/*
 * Drives StreamHelper against the ApiServer. init registers the device, delivers a CategoryBean to
 * a Recorder and a JSON array to a ListCallback, and the later tests depend on that registration
 * for loading channels and resolving a stream. It also checks that a refused licence arrives
 * through onApiError, and that DorraRixCore.reportEvent sends each event code to its own ApiServer
 * endpoint.
 */
package com.dorrarix.sdk;

import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.bean.CategoryBean;
import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.bean.SettingBean;
import com.dorrarix.sdk.bean.SourceBean;
import com.dorrarix.sdk.callback.ListCallback;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StreamHelperTest
{
    /**
     * Filled by the ListCallback in register; register waits only on the Recorder, so reading this
     * field relies on the list having arrived by then.
     */
    private JSONArray epg;

    @Before
    public void setUp() throws Exception
    {
        ApiStandIn.start();
    }

    private CategoryBean register() throws Exception
    {
        ApiStandIn.Recorder<CategoryBean> callback = new ApiStandIn.Recorder<>();
        // onError is left empty, so a failed list load leaves epg unchanged.
        StreamHelper.init(callback, new ListCallback()
        {
            @Override
            public void onListLoaded(JSONArray result)
            {
                epg = result;
            }

            @Override
            public void onError(int errorCode, String message, String data, String url)
            {
            }
        });
        // Blocks until registration ends and returns its bean, which stays null if onSuccess never
        // ran.
        return callback.await().bean;
    }

    @Test
    public void registersTheDeviceAsAnUnpaidAccount() throws Exception
    {
        CategoryBean account = register();
        assertFalse(account.getServiceProvider().isFree());
        assertEquals("viewer@ztv.test", account.getEmail());
        assertEquals(0, (int) account.getPackages().get(0).getExpirationDay());
        assertEquals(9041, epg.getJSONObject(0).getInt("id"));
    }

    @Test
    public void loadsTheChannelList() throws Exception
    {
        register();
        ApiStandIn.Recorder<ChannelListBean> callback = new ApiStandIn.Recorder<>();
        // loadChannelsSync fills the Recorder before it returns, so no await is needed.
        StreamHelper.loadChannelsSync(callback);
        assertEquals(3, callback.bean.getVersion());
        // Channels are looked up by id and sources by position, here source 1 of channel 9051.
        assertEquals("ZTV Sports", callback.bean.getChannels().get(9051).getTitle());
        assertEquals("sports-sd", callback.bean.getChannels().get(9051).getSources().get(1).getStreamId());
    }

    @Test
    public void resolvesAPlayableStreamForASource() throws Exception
    {
        register();
        SourceBean source = new SourceBean();
        // Only the stream id is set on the source before it is resolved.
        source.setStreamId("news-sd");
        ApiStandIn.Recorder<SettingBean> callback = new ApiStandIn.Recorder<>();
        StreamHelper.resolve(callback, source);
        SettingBean stream = callback.await().bean;
        assertEquals("news-sd", stream.getStreamId());
        // The key of the resolved stream is a URL that can be opened, and the test reads its first
        // byte.
        try (InputStream in = new URL(stream.getKey()).openStream())
        {
            assertEquals(0x47, in.read());
        }
    }

    @Test
    public void theLicenceIsRefusedThroughOnApiError() throws Exception
    {
        // No register call here; the licence request ends with code 1031 and nothing reaches
        // onJsonSuccess.
        ApiStandIn.Recorder<BaseBean> callback = new ApiStandIn.Recorder<>();
        StreamHelper.request(callback, "1234-5678");
        callback.await();
        assertEquals(1031, callback.apiError);
        assertNull(callback.json);
    }

    @Test
    public void eachReportGoesToItsOwnAddress() throws Exception
    {
        // Codes and endpoint names pair up by index, so code 7 must raise the count for
        // sendRemoveFavUrl.
        int[] codes = {1, 7, 3, 4, 2, 8};
        final String[] names = {"sendFavUrl", "sendRemoveFavUrl", "sendRatingUrl", "sendSlowUrl", "sendWrongUrl", "sendBrokenUrl"};
        final int[] before = new int[names.length];
        for (int i = 0; i < codes.length; i++)
        {
            // Each count is read just before its report because the server counts are shared
            // across tests.
            before[i] = ApiServer.requestCount(names[i]);
            DorraRixCore.reportEvent(codes[i], 9041, "news-hd");
        }
        ApiStandIn.await(new java.util.concurrent.Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // All six counts must rise by exactly one, so a missing or extra request keeps the
                // loop waiting until the timeout.
                for (int i = 0; i < names.length; i++)
                    if (ApiServer.requestCount(names[i]) != before[i] + 1)
                        return false;
                return true;
            }
        });
    }
}
