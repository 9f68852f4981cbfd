/*
 * Exercises CachedRequest against the ApiServer through Recorders whose shouldUseCache returns
 * true, caching each reply for ten minutes under a key made from the URL's hash. It checks that a
 * second load within that time sends no new request, and that a cached API error is still reported
 * as one. It also checks that a 404 reaches onTextSuccess, and that a closed port and an unknown
 * host give separate exception types and error strings. Finally, cancelling by tag ends a request
 * to a silent server through onCancel.
 */
package com.dorrarix.sdk.request;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.net.http.exception.ConnectException;
import com.dorrarix.sdk.net.http.exception.HostException;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dratatix.ztv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CachedRequestTest
{
    @Before
    public void setUp() throws Exception
    {
        ApiStandIn.start();
    }

    /**
     * Starts one load and waits until json, an API error code or onEnd has arrived.
     */
    private ApiStandIn.Recorder<BaseBean> loadArticles(String url) throws Exception
    {
        final ApiStandIn.Recorder<BaseBean> callback = new ApiStandIn.Recorder<BaseBean>()
        {
            @Override
            public boolean shouldUseCache()
            {
                return true;
            }
        };
        new CachedRequest(url, "ArticleModelImpl", UploadRequestBuilder.newBuilder().add("category", 1).build(), callback)
                .execute("cache_articles_list_" + Math.abs(url.hashCode()), 600000L);
        ApiStandIn.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Returns on whichever result comes first, so a load counts as done as soon as any
                // of these is set.
                return callback.json != null || callback.apiError != 0 || callback.ended;
            }
        });
        return callback;
    }

    @Test
    public void aSecondLoadWithinTheTimeToLiveComesFromTheCache() throws Exception
    {
        // The count is shared, so only the difference is checked: two loads must make one request.
        int before = ApiServer.requestCount("get_articles_list");
        assertEquals(2, loadArticles(ServerUrls.getArticlesListUrl()).json.getInt("total_count"));
        // The second load reads the title of the first article from the reply the cache kept.
        assertEquals("Using the remote", loadArticles(ServerUrls.getArticlesListUrl()).json
                .getJSONArray("articles").getJSONObject(0).getString("title"));
        assertEquals(before + 1, ApiServer.requestCount("get_articles_list"));
    }

    @Test
    public void aCachedApiErrorIsReportedAsOne() throws Exception
    {
        // the detail of no article answers 1004, and that reply is cached too
        assertEquals(1004, loadArticles(ServerUrls.getArticleDetailUrl()).apiError);
        ApiStandIn.Recorder<BaseBean> cached = loadArticles(ServerUrls.getArticleDetailUrl());
        assertEquals(1004, cached.apiError);
        assertNull(cached.json);
    }

    @Test
    public void anHttpErrorStatusReachesOnTextSuccess() throws Exception
    {
        // A path under the files base that the server does not serve.
        ApiStandIn.Recorder<BaseBean> callback = loadArticles(ServerUrls.getFilesBaseUrl() + "/media/none");
        assertEquals(404, callback.textStatus);
        assertNull(callback.json);
    }

    @Test
    public void aDeadHostReachesItsExceptionType() throws Exception
    {
        // Binds a free port and closes it again, so a connection to it is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        ApiStandIn.Recorder<BaseBean> refused = loadArticles("https://127.0.0.1:" + port + "/v5/get_articles_list/");
        assertTrue(refused.exception instanceof ConnectException);
        assertEquals(R.string.connect_connect_error_content, refused.errorStringRes());
        // A host name under the test domain with no server behind it, which ends in a
        // HostException.
        ApiStandIn.Recorder<BaseBean> unknown = loadArticles("https://nowhere.ztv.test/v5/get_articles_list/");
        assertTrue(unknown.exception instanceof HostException);
        assertEquals(R.string.connect_host_error_content, unknown.errorStringRes());
    }

    @Test
    public void cancelByTagStopsARunningRequest() throws Exception
    {
        ApiStandIn.Recorder<BaseBean> callback = new ApiStandIn.Recorder<>();
        // A server that never answers, so the request is still running when it is cancelled.
        try (ServerSocket stalled = new ServerSocket(0))
        {
            new CachedRequest("https://127.0.0.1:" + stalled.getLocalPort() + "/v5/get_article/", "DetailModelImpl",
                    UploadRequestBuilder.newBuilder().add("id", 3).build(), callback).execute();
            // Cancels by the tag given as the second constructor argument, while the request is
            // still waiting.
            Downloader.cancelByTag("DetailModelImpl");
            // await runs inside the try, so the socket stays open until the request has ended.
            callback.await();
        }
        assertTrue(callback.cancelled);
        assertNull(callback.json);
    }
}
