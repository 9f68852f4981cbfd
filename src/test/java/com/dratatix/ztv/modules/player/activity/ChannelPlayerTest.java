/*
 * Robolectric tests drive the ChannelPlayer activity with key events, then check which channel and
 * source play, what the lists and panels show, and how many report requests ApiServer counted.
 * setUp registers with PageHost and loads the channel list into AppMain before any test calls
 * start(). start() keeps the controller, activity and presenter that every helper reads, and
 * tearDown ends the lifecycle of the last controller built. key() sends events straight to the
 * activity and remote() sends them through the window's view root; idle() moves the main looper's
 * clock, while await() waits on conditions set by other threads. ApiServer counts add up across
 * tests, so tests compare them with a count read just before the action.
 */
package com.dratatix.ztv.modules.player.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.ChannelListBean;
import com.dorrarix.sdk.bean.ItemBean;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.BaseRecyclerAdapter;
import com.dratatix.ztv.common.bean.ReservationBean;
import com.dratatix.ztv.common.callback.ChannelListCallback;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.common.dialog.QuitDialog;
import com.dratatix.ztv.common.dialog.SelectDiskDialog;
import com.dratatix.ztv.common.widget.OptListView;
import com.dratatix.ztv.modules.about.views.AboutFragment;
import com.dratatix.ztv.modules.article.views.DetailFragment;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.article.views.ListFragment;
import com.dratatix.ztv.modules.download.service.IDownloadServiceInterface;
import com.dratatix.ztv.modules.order.views.LicenseFragment;
import com.dratatix.ztv.modules.others.views.QrCodeFragment;
import com.dratatix.ztv.modules.others.views.ReservationFragment;
import com.dratatix.ztv.modules.player.presenter.PlayerPresenter;
import com.dratatix.ztv.modules.splash.activity.SplashActivity;
import com.dratatix.ztv.services.DownloadService;
import com.dratatix.ztv.services.MediaPlayerService;
import com.dratatix.ztv.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player driven by keys against the stand-in API server. Its data (stubs/data/api) lists
 * channels 1 ZTV News (9041; sources news-hd, news-sd), 2 ZTV World (9042; world-hd), 3 ZTV Sports
 * (9051) and 4 ZTV Cinema (9061).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlayerTest {
    /**
     * Null until a test calls start; a test that restarts the activity overwrites it, so tearDown
     * only ends the last one.
     */
    private ActivityController<ChannelPlayer> controller;
    private ChannelPlayer player;
    /**
     * Taken from the activity on each start; awaitPlaying reads its current channel and
     * playingSourceId.
     */
    private PlayerPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // Registered before the player starts: a registration ending later replays the channel.
        PageHost.register();
        // The channel list, which the splash loads before it starts the player.
        ChannelListCallback list = new ChannelListCallback(false);
        list.setCallback(new ChannelListCallback.ResultListener() {
            @Override
            public void onResult(ChannelListBean bean, int errorCode, String errorMessage) {
                // The bean is stored whatever errorCode and errorMessage report; the activity
                // later reads it from AppMain.
                AppMain.getInstance().channelList = bean;
            }
        });
        // Runs before any test builds the activity, so the list is in AppMain when the player is
        // created, as it is when the splash starts it.
        StreamHelper.loadChannelsSync(list);
    }

    @After
    public void tearDown() {
        // Null when a test failed before calling start. Tests that start the activity again
        // destroy the earlier controller themselves.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() runs create, start and resume. Call this before any helper, because they all read
     * player or presenter.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(ChannelPlayer.class, intent).setup();
        player = controller.get();
        presenter = player.getPresenter();
    }

    /**
     * For conditions that depend on other threads, such as the video view's own thread or network
     * replies, which idle() does not run.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        ApiStandIn.await(condition);
    }

    /**
     * Five checks must hold at once: the presenter's channel id, its playingSourceId, the source
     * id saved in preferences under cache_last_source_id, and the video view playing. A match
     * therefore also shows the source was saved. For example, awaitPlaying(9042, "world-hd") keeps
     * waiting while the presenter still holds 9041.
     */
    private void awaitPlaying(final int channelId, final String sourceId) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return presenter.getCurrentChannel() != null
                        && presenter.getCurrentChannel().getChannelId() == channelId
                        && sourceId.equals(presenter.playingSourceId)
                        && sourceId.equals(AppMain.getInstance().getPreferences().getString("cache_last_source_id", null))
                        && player.videoView.isPlaying();
            }
        });
    }

    /**
     * Goes straight to dispatchKeyEvent, past the window's focus handling that remote() uses.
     */
    private void key(int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Zero milliseconds runs only messages already due, so delayed work such as the 2 s
        // channel-number jump stays queued.
        idle(0);
    }

    /**
     * Advances the paused main looper's clock by millis and runs the messages that fall due.
     * SystemClock.uptimeMillis moves with it, so delays in the player code pass without real
     * waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The unchecked cast expects rvView's adapter to be a BaseRecyclerAdapter of ItemBean; any
     * other adapter throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static List<ItemBean> items(OptListView list) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.rvView);
        return ((BaseRecyclerAdapter<ItemBean>) view.getAdapter()).getItems();
    }

    /**
     * Names in adapter order. Tests compare the list's toString, for example "[ZTV Sports]".
     */
    private static List<String> names(OptListView list) {
        List<String> names = new ArrayList<>();
        for (ItemBean item : items(list)) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * The row of the list whose item has the name or type given, laid out and on screen.
     */
    private static View row(OptListView list, Object nameOrType) {
        List<ItemBean> items = items(list);
        int position = 0;
        // The first item whose name or type equals the key wins. A String key matches a name; an
        // Integer key, such as -9999 or a setting's title resource id, matches a type. If nothing
        // matches, items.get throws IndexOutOfBoundsException.
        while (!nameOrType.equals(items.get(position).getName()) && !nameOrType.equals(items.get(position).getType())) {
            position++;
        }
        return rowAt(list, position);
    }

    /**
     * Scrolls first and idles 100 ms so the row gets laid out. A row still off screen has no view
     * holder, and itemView then throws NullPointerException.
     */
    private static View rowAt(OptListView list, int position) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.rvView);
        view.scrollToPosition(position);
        idle(100);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Whether the main looper holds a source switch of the player's due before the time given.
     */
    private boolean switchQueuedBefore(long time) {
        // Walks the queue's private linked list (mMessages, then each message's next field) and
        // matches on the what code, the player's handler and the due time. For example, with time
        // = start + 20000, a reconnect queued for start + 2000 counts and the 20 s watchdog's does
        // not.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // MessageQueue changes its list while holding its own lock, and the player's error path
        // may enqueue from another thread while this loop walks it.
        synchronized (queue) {
            for (Message message = ReflectionHelpers.getField(queue, "mMessages"); message != null; message = ReflectionHelpers.getField(message, "next")) {
                if (message.what == ChannelPlayer.HANDLE_RECONNECT_PLAY && message.getTarget() == player.getHandler() && message.getWhen() < time) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts add up over the server's life, so callers read one before acting and wait for it to
     * grow.
     */
    private int requests(String name) {
        return ApiServer.requestCount(name);
    }

    @Test
    public void playsTheLastChannelOrThePendingOneWithoutAKey() throws Exception {
        // Channel 1 (9041) plays first on a fresh start; RIGHT then moves to 9042.
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitPlaying(9042, "world-hd");
        // Destroyed here before the next start replaces controller; tearDown only handles the last
        // one.
        controller.pause().stop().destroy();

        // An empty intent now brings back the channel and source left playing, 9042 and world-hd.
        start(new Intent());
        awaitPlaying(9042, "world-hd");
        controller.pause().stop().destroy();

        // With bootType 0, channelID and stID take precedence over the last channel, and the named
        // source, sports-sd, plays in place of 9051's first.
        start(new Intent().putExtra("bootType", 0).putExtra("channelID", 9051).putExtra("stID", "sports-sd"));
        awaitPlaying(9051, "sports-sd");
    }

    @Test
    public void playsItsChannelAgainWhenBackInFront() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // Stopping the activity stops the video, as the next assertion shows.
        controller.pause().stop();
        assertFalse(player.videoView.isPlaying());
        // Coming back to the front plays the same channel and the same source again.
        controller.restart().resume();
        awaitPlaying(9041, "news-hd");
    }

    @Test
    public void failsOverToTheNextSourceOnErrorAndOnStallWithTheSlowReport() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // Read before any failure, so each failover below must add exactly one slow report.
        int slow = requests("sendSlowUrl");

        // A dead source errors; 2 s later, well before the 20 s watchdog, the next source plays.
        // The error comes from the stand-in player's thread, so it is awaited on real time while
        // the looper's clock stands still.
        player.playUrl("http://127.0.0.1:1/dead.ts");
        // Taken from the looper clock, which does not move while await runs on real time.
        final long start = SystemClock.uptimeMillis();
        // True only once the error path has queued the reconnect, before the 20 s mark at which
        // the watchdog would fire.
        await(() -> switchQueuedBefore(start + 20000));
        // Runs the reconnect queued 2 s ahead; news-sd, the next source of 9041, becomes current.
        idle(2000);
        assertEquals("news-sd", presenter.playingSourceId);
        awaitPlaying(9041, "news-sd");
        await(() -> requests("sendSlowUrl") == slow + 1);

        // A source that never answers is given up after 20 s, and the sources wrap around.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            player.playUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/stalled.ts");
            // Playback has stopped on the silent source before the clock is moved, so the 20 s
            // that follow count from the stall.
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !player.videoView.isPlaying();
                }
            });
            // The watchdog's 20 s pass, and from news-sd, the last source, the switch wraps to
            // news-hd, the first.
            idle(20000);
            awaitPlaying(9041, "news-hd");
        }
        // The second failover brings the count to slow + 2: one report each for the dead source
        // and the stalled one.
        await(() -> requests("sendSlowUrl") == slow + 2);

        // A channel with one source has nothing to switch to.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitPlaying(9042, "world-hd");
        key(KeyEvent.KEYCODE_DPAD_UP);
        // 9042 lists only world-hd, so the source and the channel stay as they were.
        assertEquals("world-hd", presenter.playingSourceId);
    }

    @Test
    public void aChannelWhoseSourcesGiveNoAddressEndsLoadingWithTheError() throws Exception {
        // Set only while the second server is built and started, then cleared, so servers created
        // afterwards do not see it. Port 0 lets the system pick a free port.
        System.setProperty("ztv.stub.data", "src/test/resources/api-dead-sources");
        ApiServer dead = new ApiServer(0, "ztv.test").start();
        System.clearProperty("ztv.stub.data");
        // Kept so the finally block can point ztv.api.0 back at the usual server for the later
        // tests.
        String api = System.getProperty("ztv.api.0");
        // Sends the app's API calls to the new server's domain, whose channel sources give no
        // playable address.
        System.setProperty("ztv.api.0", "https://api2." + dead.getDomain() + "/api");
        try {
            // Registers against the new server before the activity starts, so the channel list and
            // source lookups come from it.
            PageHost.registerDevice();
            start(new Intent());
            // a late channel list can play the channel once more: its loading ends with the error too
            await(() -> player.getString(R.string.loading_data_error).equals(ShadowToast.getTextOfLatestToast())
                    && player.playerLoading.getVisibility() == View.GONE);
        } finally {
            System.setProperty("ztv.api.0", api);
            dead.stop();
        }
    }

    @Test
    public void playsAVideoUploadedToTheDeviceServer() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // The CoreService is created before the upload, which goes to
        // DorraRixCore.getLocalServer().
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create();
        File folder = Environment.getExternalStorageDirectory();
        // The absolute path of external storage follows /api/files/, and method=upload asks for a
        // file to be written there.
        HttpURLConnection upload = (HttpURLConnection) new URL(DorraRixCore.getLocalServer() + "/api/files/" + folder + "?method=upload").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        // A hand-built multipart body with boundary XyZ: one upload_file part named clip.mp4, of
        // type video/mp4, holding the five bytes "video".
        upload.getOutputStream().write(("--XyZ\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\"clip.mp4\"\r\n"
                + "Content-Type: video/mp4\r\n\r\nvideo\r\n--XyZ--\r\n").getBytes("UTF-8"));
        assertEquals(200, upload.getResponseCode());
        final String clip = new File(folder, "clip.mp4").getPath();
        // The video view's private path field must be the saved file, external storage plus
        // clip.mp4, and the view must be playing it.
        await(() -> clip.equals(ReflectionHelpers.getField(player.videoView, "path")) && player.videoView.isPlaying());
        // Not in a finally block, so a failed assertion above leaves the service created.
        core.destroy();
    }

    @Test
    public void channelUpAndDownStepThroughTheListAndWrapAround() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // RIGHT moves to the next channel and LEFT to the one before. Here the path is 9041, 9042,
        // 9041, then 9061 (LEFT wraps from first to last), then 9041 (RIGHT wraps from last to
        // first).
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitPlaying(9042, "world-hd");
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        awaitPlaying(9041, "news-hd");
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        awaitPlaying(9061, "cinema-hd");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitPlaying(9041, "news-hd");
    }

    @Test
    public void digitsPlayTheChannelOfThatNumberAfterTwoSeconds() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        key(KeyEvent.KEYCODE_3);
        // The digit shows at once; the jump waits 2 s for more digits.
        assertEquals("3", player.playerKeyView.getText().toString());
        idle(2000);
        // Number 3 is 9051, which starts on sports-hd, its first source.
        awaitPlaying(9051, "sports-hd");

        // Digits within 2 s make one number: 1 then 2 is 12, which no channel has.
        key(KeyEvent.KEYCODE_1);
        // 1.5 s is under the 2 s window, so the 2 that follows extends the number to 12 and does
        // not start a new one.
        idle(1500);
        key(KeyEvent.KEYCODE_2);
        idle(1500);
        assertEquals("12", player.playerKeyView.getText().toString());
        // 2 s after the last digit, number 12 is looked up. No channel has it, so the error text
        // shows and 9051 keeps playing.
        idle(500);
        assertEquals(player.getString(R.string.player_worng_channel_number), player.playerKeyView.getText().toString());
        assertEquals(9051, presenter.getCurrentChannel().getChannelId());

        // After the jump the next digit starts a new number.
        idle(2000);
        key(KeyEvent.KEYCODE_2);
        idle(2000);
        awaitPlaying(9042, "world-hd");
    }

    @Test
    public void channelListFiltersByCategoryAreaAndLanguage() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // The info panel, where the settings button has focus, closes 2 s after the stream starts.
        idle(3000);
        assertEquals(View.GONE, player.channelInfoPanel.getVisibility());
        // ENTER opens the channel list, which shows all four channels before any filter.
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, player.channelListPanel.getVisibility());
        assertEquals(4, items(player.channelList).size());

        // Only ACTION_DOWN, sent to the list view itself; LEFT there opens the category list
        // within the 600 ms idled next.
        player.channelList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle(600);
        assertEquals("[All channels, News, Sports, Movies, Area]", names(player.categoryList).toString());
        row(player.categoryList, "Sports").performClick();
        assertEquals("[ZTV Sports]", names(player.channelList).toString());

        // In each list the row typed -9999 goes one level on: from categories to areas here, then
        // from areas to languages.
        row(player.categoryList, -9999).performClick();
        assertEquals("[All channels, Europe, Asia, Language]", names(player.categoryList).toString());
        row(player.categoryList, "Europe").performClick();
        // Europe leaves out ZTV World.
        assertEquals("[ZTV News, ZTV Sports, ZTV Cinema]", names(player.channelList).toString());

        row(player.categoryList, -9999).performClick();
        row(player.categoryList, "French").performClick();
        assertEquals("[ZTV Sports, ZTV Cinema]", names(player.channelList).toString());
        // All channels drops the language filter, and all four rows come back.
        row(player.categoryList, "All channels").performClick();
        assertEquals(4, items(player.channelList).size());

        // Clicking a row plays that channel on its first source.
        row(player.channelList, "ZTV Cinema").performClick();
        awaitPlaying(9061, "cinema-hd");
    }

    /**
     * The channel list with the guide of the focused channel (right arrow), once the info panel
     * has closed.
     */
    /**
     * A remote key as the system sends it: to the window in front (a showing dialog's, else the
     * player's), through its view root, which moves the focus.
     */
    private void remote(int keyCode, long millis) {
        // A dialog still returned as the latest but no longer showing must not take the keys, so
        // isShowing is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewRootImpl root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : player.getWindow()).getDecorView().getViewRootImpl();
        // Without window focus the view root does not pass keys to the focused view or move focus
        // on arrow keys.
        root.windowFocusChanged(true);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Event times come from the looper clock so they fit the clock the player's handlers
            // use; the repeat count is 0.
            long now = SystemClock.uptimeMillis();
            root.dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0));
        }
        idle(millis);
    }

    private void openGuide(String channel) {
        // Past the 2 s after which the info panel closes, so ENTER opens the channel list and does
        // not act on the panel.
        idle(3000);
        key(KeyEvent.KEYCODE_ENTER);
        row(player.channelList, channel).requestFocus();
        // Focus sits on the chosen row first, so RIGHT opens the guide of that channel, not of the
        // playing one.
        player.channelList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(600);
    }

    @Test
    public void guideOfAListedChannelAndInfoPanelOfThePlayingOne() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        assertEquals("ZTV News", player.channelName.getText().toString());
        idle(600);
        // The current child of the detail switcher holds the programme now on, as HH:MM and a
        // title.
        String programme = ((TextView) player.channelCurrentDetail.getCurrentView()).getText().toString();
        assertTrue(programme, programme.matches("\\d\\d:\\d\\d (Morning News|Midday Report|Evening News|Night Desk)"));

        openGuide("ZTV Sports");
        assertTrue(player.epgList.isShowing());
        // The guide rows fill in after the list opens, so await runs on real time.
        await(() -> !names(player.epgList).isEmpty());
        List<String> guide = names(player.epgList);
        assertFalse(guide.contains(player.getString(R.string.no_preview)));
        assertTrue(guide.toString(), guide.toString().matches(".*(Football|Tennis|Highlights).*"));
    }

    @Test
    public void guideShowsTheLastOfTwoChannelsFocusedAtOnce() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        openGuide("ZTV Sports");
        // Sports keeps its guide of three programmes at most. News gets four at 07:59 UTC+8, the
        // day's last minute in UTC, so none has passed; World none.
        AppMain.getInstance().getEpgStore().clearEpg();
        AppMain.getInstance().getEpgStore().saveEpg(new JSONArray().put(new JSONObject().put("id", 9041)
                .put("content", "07:59##A\n07:59##B\n07:59##C\n07:59##D")));
        // Both rows are fetched before the observer is registered, so the scrolling row() does is
        // not counted.
        View news = row(player.channelList, "ZTV News");
        View world = row(player.channelList, "ZTV World");
        // Starts at the rows shown and follows insert and remove notices. Ending at 1 means the
        // notices add up to the one row on screen; a change not sent as a range would leave this
        // count off.
        final int[] told = {items(player.epgList).size()};
        ((RecyclerView) player.epgList.findViewById(R.id.rvView)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // Both before either guide is worked out: the list ends on World's, told of its one row.
        news.requestFocus();
        world.requestFocus();
        // A real-time pause, since idle only moves the looper clock; then idle runs whatever has
        // been posted back.
        Thread.sleep(500);
        idle(600);
        // World has no guide, so only the no-preview row is left, and News's four rows never
        // remain.
        assertEquals("[" + player.getString(R.string.no_preview) + "]", names(player.epgList).toString());
        assertEquals(1, told[0]);
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheChannel() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        openGuide("ZTV World");
        TextView button = (TextView) player.epgList.findViewById(R.id.add_or_remove_fav);
        assertEquals(player.getString(R.string.add_chal_fav), button.getText().toString());
        // Counts read now, so each click below must add exactly one request.
        final int added = requests("sendFavUrl");
        final int removed = requests("sendRemoveFavUrl");

        // The button text changes at once, while the request is counted later, hence the await.
        button.performClick();
        assertEquals(player.getString(R.string.del_chal_fav), button.getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("sendFavUrl") == added + 1;
            }
        });
        controller.pause().stop().destroy();

        // A new activity shows World as a favourite already, so the added state outlives the first
        // instance.
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        openGuide("ZTV World");
        button = (TextView) player.epgList.findViewById(R.id.add_or_remove_fav);
        assertEquals(player.getString(R.string.del_chal_fav), button.getText().toString());
        button.performClick();
        assertEquals(player.getString(R.string.add_chal_fav), button.getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("sendRemoveFavUrl") == removed + 1;
            }
        });
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-tvdpi")
    public void guideButtonsReserveThroughTheDatePicker() throws Exception {
        // Outside touch mode, views take focus from arrow keys, which the remote() steps below
        // rely on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        openGuide("ZTV Sports");
        // Read before the three reservations, since earlier reservations may be stored.
        int before = reservationsOf(9051, "sports-hd");
        // Focus starts on the favourite button; the first DOWN in the loop moves to the button
        // below it.
        player.epgList.findViewById(R.id.add_or_remove_fav).requestFocus();
        // Remind, Record, and Remind and record, each one down from the last, open the picker.
        for (int i = 0; i < 3; i++) {
            remote(KeyEvent.KEYCODE_DPAD_DOWN, 0);
            remote(KeyEvent.KEYCODE_DPAD_CENTER, 0);
            // One, two and three years ahead on the year wheel, then right past the other four to OK.
            for (int step = 0; step <= i; step++) {
                remote(KeyEvent.KEYCODE_DPAD_DOWN, 0);
            }
            for (int wheel = 0; wheel < 5; wheel++) {
                remote(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
            }
            remote(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        }
        // Each of the three buttons added one reservation for 9051 on sports-hd.
        assertEquals(before + 3, reservationsOf(9051, "sports-hd"));
    }

    /**
     * Goes over the LongSparseArray by index and counts entries that match both the channel id and
     * stId.
     */
    private static int reservationsOf(int channelId, String stId) {
        LongSparseArray<ReservationBean> reservations = AppMain.getInstance().getReservationManager().getReservations();
        int count = 0;
        for (int i = 0; i < reservations.size(); i++) {
            if (reservations.valueAt(i).getChannelId() == channelId && stId.equals(reservations.valueAt(i).getStId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the settings menu and the option list of the setting, after the 500 ms the focus rests
     * on it.
     */
    private void openSetting(int titleResId) {
        // MENU is sent only while the layout is hidden, so choose calls in a row reuse the open
        // menu.
        if (player.rightSettingLayout.getVisibility() != View.VISIBLE) {
            key(KeyEvent.KEYCODE_MENU);
        }
        // The title resource id matches the row's type in row(); the settle time opens that
        // setting's option list.
        row(player.settingsRightMenu, titleResId).requestFocus();
        idle(600);
    }

    /**
     * position indexes the option list as shown, counting from 0.
     */
    private void choose(int titleResId, int position) {
        openSetting(titleResId);
        rowAt(player.settingsOptMenu, position).performClick();
        idle(600);
    }

    @Test
    public void feedbackChoicesSendTheirReports() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // In the order of the feedback options, so option i must raise the count of reports[i].
        final String[] reports = {"sendRatingUrl", "sendWrongUrl", "sendSlowUrl", "sendBrokenUrl"};
        for (int i = 0; i < reports.length; i++) {
            final int before = requests(reports[i]);
            final String report = reports[i];
            // Each choice must add exactly one request of its own kind before the next is tried.
            choose(R.string.player_feedback, i);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return requests(report) == before + 1;
                }
            });
        }
    }

    @Test
    public void settingsAreAppliedAndKept() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        SettingsManager settings = SettingsManager.getInstance();

        // Option 3 is the software decoder, as the on-screen text confirms. Playback is then
        // awaited because it has to come back after the change.
        choose(R.string.pref_tit_video_decoder, 3);
        assertEquals(3, settings.getVideoDecoder());
        assertEquals(player.getString(R.string.current_video_codec, player.getString(R.string.decoder_sw)),
                player.operationInfoText.getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.videoView.isPlaying();
            }
        });

        choose(R.string.pref_tit_view_mode, 1);
        assertEquals(1, settings.getVideoMode());
        assertEquals(player.getString(R.string.VideoView_ar_aspect_fill_parent), player.operationInfoText.getText().toString());

        choose(R.string.pref_tit_video_quality, 2);
        assertEquals(2, settings.getPixelFormat());
        assertEquals(player.getString(R.string.video_quality_high), player.operationInfoText.getText().toString());

        // Option 1 sets DorraRixCore's config flag to 1; choosing 0 sets the saved setting back.
        choose(R.string.pref_tit_api_server, 1);
        assertEquals(1, DorraRixCore.getConfigFlag());
        choose(R.string.pref_tit_api_server, 0);
        assertEquals(0, settings.getApiServer());

        choose(R.string.pref_tit_boot, 1);
        assertEquals(1, settings.getBootSetting());
        choose(R.string.pref_tit_buf_size, 3);
        // Option 3 of the buffer size is 1024 * 8 = 8192.
        assertEquals(1024 * 8, settings.getVideoBufferSize());
        choose(R.string.pref_tit_fix, 1);
        assertTrue(settings.isFixMediaPlayerEnabled());

        choose(R.string.pref_tit_messages, 1);
        assertTrue(settings.isDanmakuEnabled());
        assertTrue(player.danmaku.isStarted() && !player.danmaku.isHided());
        // The disclaimer goes out 15 s after the start.
        idle(15000);
        assertEquals(player.getString(R.string.copyright), player.danmaku.getItems().get(0).text);

        // As when the download service is bound: its binder, from a service not yet created.
        AppMain.getInstance().mediaCore = IDownloadServiceInterface.Stub.asInterface(
                Robolectric.buildService(DownloadService.class).get().onBind(new Intent()));
        // With mediaCore set, the record option's fourth entry opens the disk picker dialog.
        choose(R.string.player_record, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectDiskDialog);

        choose(R.string.pref_title_enable_background_play, 1);
        assertTrue(settings.isBackgroundPlayEnabled());
        // With background play on, stopping the activity leaves the service's player playing.
        controller.pause().stop();
        assertTrue(MediaPlayerService.getPlayer().isPlaying());
        controller.start().resume();
        // On return, the loading view stays hidden.
        assertEquals(View.GONE, player.playerLoading.getVisibility());

        // Each choice is read back as the selected entry of its option list.
        openSetting(R.string.pref_tit_buf_size);
        assertEquals(3, SettingsManager.getInstance().getLayoutBean(R.string.pref_tit_buf_size).getIndex());

        // Choosing the language already in use still restarts the app through SplashActivity and
        // finishes this activity.
        choose(R.string.pref_tit_language, settings.getSettingValue(R.string.pref_tit_language));
        Intent restart = shadowOf(player).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void menuPagesOpenInTheLeftPane() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        Object[][] pages = {{R.string.about, AboutFragment.class}, {R.string.player_pay, LicenseFragment.class},
                {R.string.discuss, QrCodeFragment.class}, {R.string.member_center, QrCodeFragment.class},
                {R.string.pref_tit_reservation, ReservationFragment.class}, {R.string.player_notice, ListFragment.class}};
        // Each title puts its page in the settings_left_menu container; QrCodeFragment serves two
        // titles.
        for (Object[] page : pages) {
            openSetting((Integer) page[0]);
            assertEquals(View.VISIBLE, player.settingsLeftMenu.getVisibility());
            assertEquals(page[1], player.getSupportFragmentManager().findFragmentById(R.id.settings_left_menu).getClass());
        }
    }

    /**
     * With the remote: MENU, down the settings to Help, the first with a list page, and OK on it,
     * which moves the focus into its list of articles.
     */
    private ListFragment enterHelpList() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        remote(KeyEvent.KEYCODE_MENU, 600);
        // At most 30 DOWN presses, stopping as soon as the left pane holds a ListFragment.
        for (int i = 0; i < 30 && !(player.getSupportFragmentManager().findFragmentByTag("settings_left_menu") instanceof ListFragment); i++) {
            remote(KeyEvent.KEYCODE_DPAD_DOWN, 600);
        }
        final ListFragment list = (ListFragment) player.getSupportFragmentManager().findFragmentByTag("settings_left_menu");
        // Two rows mean the articles have arrived; CENTER before that would find no row to focus.
        await(() -> list.getRecyclerView().getChildCount() == 2);
        remote(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertTrue(list.getRecyclerView().hasFocus());
        return list;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-tvdpi")
    public void okOnAPageSettingMovesIntoItsPageWhereAnArticleOpensAndBackReturns() throws Exception {
        final ListFragment list = enterHelpList();
        // Moves down within the list of articles; the listener below is added only after that.
        remote(KeyEvent.KEYCODE_DPAD_DOWN, 0);
        // the focus the hidden list drops lands in the article, not on a setting whose page would replace it
        final boolean[] settingFocused = new boolean[1];
        // The |= keeps a true once it is set, so a passing focus on the settings menu during the
        // change still counts.
        player.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                settingFocused[0] |= player.settingsRightMenu.hasFocus();
            }
        });
        remote(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertFalse(settingFocused[0]);
        final DetailFragment detail = (DetailFragment) player.getSupportFragmentManager().findFragmentByTag("article_detail");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.getContentView().getText().length() > 0;
            }
        });
        // Lets the detail settle after its text has arrived, before its visibility is checked.
        idle(1000);
        assertTrue(detail.isVisible());

        // The first BACK removes only the article, and focus goes back to its list.
        remote(KeyEvent.KEYCODE_BACK, 0);
        assertEquals(null, player.getSupportFragmentManager().findFragmentByTag("article_detail"));
        assertTrue(list.getRecyclerView().hasFocus());
        // The second BACK closes the pane; the 1000 ms covers its hiding.
        remote(KeyEvent.KEYCODE_BACK, 1000);
        assertEquals(View.GONE, player.settingsLeftMenu.getVisibility());
    }

    @Test
    public void closingTheSettingsHidesThePageWhateverHadTheFocus() throws Exception {
        enterHelpList();
        // the focus the page drops on BACK lands on a setting, which opens no page as the menu closes
        remote(KeyEvent.KEYCODE_BACK, 1000);
        assertEquals(View.GONE, player.settingsLeftMenu.getVisibility());
    }

    @Test
    public void backClosesTheOverlaysThenAsksToQuit() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // Waits for the info panel to close, so ENTER opens the menu.
        idle(3000);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(player.isMenuVisible());
        key(KeyEvent.KEYCODE_BACK);
        idle(1000);
        assertFalse(player.isMenuVisible());
        assertFalse(player.channelInfoPanel.isVisibleNow());
        // The first BACK only closes the overlays; no dialog under tag 103 exists yet.
        assertEquals(null, player.getSupportFragmentManager().findFragmentByTag(DialogFragmentFactory.getTag(103)));
        key(KeyEvent.KEYCODE_BACK);
        // The second BACK, with nothing left open, shows the dialog for tag 103, whose dialog is a
        // QuitDialog.
        DialogFragment quit = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(DialogFragmentFactory.getTag(103));
        assertTrue(quit.getDialog() instanceof QuitDialog);
    }

    @Test
    public void okRightAfterBackKeepsTheInfoPanelShown() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        // The info panel closes by itself 2 s after the stream starts; ENTER then shows it again.
        idle(3000);
        key(KeyEvent.KEYCODE_ENTER);
        idle(1000);
        // BACK starts the panel's slide out; OK comes before it has ended, once the screen has
        // drawn a frame of it.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One draw into an offscreen 960 by 540 bitmap is the frame of the slide-out. No idle runs
        // between BACK and ENTER, so the animation has not ended when ENTER arrives.
        player.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)));
        key(KeyEvent.KEYCODE_ENTER);
        idle(1000);
        // After the second idle the panel is still shown, so OK overrode the slide-out BACK had
        // started.
        assertTrue(player.channelInfoPanel.isVisibleNow());
    }
}
