/*
 * Tests the article list and detail pages against the API server, with the default time zone set
 * to Asia/Shanghai for each test and restored afterwards. Pages are shown in PageHost and polled
 * until the list has two rows, the detail has content or the empty view appears. The tests cover
 * dates shown in local time, opening a selected article's HTML and leaving a detail page before
 * its answer. They also cover an article with no title, the notice list served from cache and an
 * empty category.
 */
package com.dratatix.ztv.modules.article;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.bean.ItemBean;
import com.dratatix.ztv.R;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.article.views.DetailFragment;
import com.dratatix.ztv.modules.article.views.ListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * Captured when the test instance is created, before setUp changes the zone, so tearDown can
     * restore it; JUnit creates a new instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        // A device east of UTC, where the articles' dates read in its own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private ListFragment list(int category) throws Exception {
        // The category decides which articles the server returns: the tests use 1 for help, 0 for
        // notices and 7 for an empty category.
        ListFragment page = ListFragment.newInstance(category, "Help");
        PageHost.show(page);
        return page;
    }

    private static RecyclerView loaded(ListFragment page) throws Exception {
        final RecyclerView rows = page.getRecyclerView();
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                // Waits for exactly two rows, so a category that returns any other count times out
                // here.
                return rows.getChildCount() == 2;
            }
        });
        return rows;
    }

    /** Waits for the page's empty view and checks that it shows the loading error. */
    private static void assertShowsTheLoadingError(Fragment page) throws Exception {
        final TextView empty = (TextView) page.getView().findViewById(R.id.empty_textview);
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                // isShown is true only when the view and all of its ancestors are visible.
                return empty.isShown();
            }
        });
        assertEquals(page.getString(R.string.loading_data_error), empty.getText().toString());
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void helpListOpensAnArticleWithItsHtml() throws Exception {
        final ListFragment page = list(1);
        final ItemBean[] selected = new ItemBean[1];
        page.setListener(new ListFragment.ItemSelectedListener() {
            @Override
            public void onItemSelected(ItemBean item) {
                selected[0] = item;
            }
        });
        RecyclerView rows = loaded(page);
        // Dates are formatted in the device zone, UTC+8 for Asia/Shanghai, so an article written
        // at midnight UTC reads 08:00:00.
        assertEquals("Using the remote", text(rows, 0, R.id.article_title));
        // Written 2024-06-01 00:00 UTC.
        assertEquals("06/01/2024 08:00:00", text(rows, 0, R.id.article_date));
        assertEquals("Recording", text(rows, 1, R.id.article_title));

        // The click passes row 1's item to the listener, and the test builds the detail page from
        // that item itself.
        rows.getChildAt(1).performClick();
        final DetailFragment detail = DetailFragment.newInstance(selected[0]);
        PageHost.show(detail);
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                // The content is set once the server answers, so the test polls until the text is
                // non-empty.
                return detail.getContentView().getText().length() > 0;
            }
        });
        assertEquals("Recording", ((TextView) detail.getView().findViewById(R.id.pageTitle)).getText().toString());
        assertTrue(detail.getContentView().getText().toString().contains("Choose Record in the menu"));
    }

    @Test
    public void anArticleLeftBeforeItsAnswerIsRunEndsQuietly() {
        DetailFragment detail = DetailFragment.newInstance(new ItemBean("Recording", 0));
        PageHost host = PageHost.show(detail);
        // commitNow removes the page at once, and idling then runs pending main-thread work
        // against the removed page; the test passes if nothing throws.
        host.getSupportFragmentManager().beginTransaction().remove(detail).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anArticleWithNoTitleShowsTheLoadingError() throws Exception {
        // The property points the new ApiServer at another data folder; it is cleared right after
        // start so later servers use their default data.
        System.setProperty("ztv.stub.data", "src/test/resources/api-untitled");
        ApiServer untitled = new ApiServer(0, "ztv.test").start();
        System.clearProperty("ztv.stub.data");
        String domain = ServerUrls.domain;
        // Sends the app's requests to the second server; the finally block restores the domain and
        // stops that server even when the assert fails.
        ServerUrls.domain = untitled.getDomain();
        try {
            ItemBean article = new ItemBean("Untitled", 0);
            article.setId(5);
            DetailFragment detail = DetailFragment.newInstance(article);
            PageHost.show(detail);
            assertShowsTheLoadingError(detail);
        } finally {
            ServerUrls.domain = domain;
            untitled.stop();
        }
    }

    @Test
    public void noticeListComesFromTheCacheWithinItsTimeToLive() throws Exception {
        loaded(list(0));
        // This is the request count after the first load; the second list of the same category
        // must leave it unchanged.
        int asked = ApiServer.requestCount("get_articles_list");
        RecyclerView rows = loaded(list(0));
        assertEquals("Welcome to ZTV", text(rows, 0, R.id.article_title));
        assertEquals(asked, ApiServer.requestCount("get_articles_list"));
    }

    @Test
    public void emptyCategoryShowsTheLoadingError() throws Exception {
        assertShowsTheLoadingError(list(7));
    }
}
