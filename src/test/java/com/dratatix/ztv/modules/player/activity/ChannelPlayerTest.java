package com.dratatix.ztv.modules.player.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.ItemBean;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.BaseRecyclerAdapter;
import com.dratatix.ztv.common.callback.AppInitCallback;
import com.dratatix.ztv.common.widget.OptListView;
import com.dratatix.ztv.modules.player.presenter.PlayerPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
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
    private ActivityController<ChannelPlayer> controller;
    private ChannelPlayer player;
    private PlayerPresenter presenter;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        AppInitCallback init = new AppInitCallback(false);
        StreamHelper.init(init, init);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppMain.getInstance().getUserInfo() != null;
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(ChannelPlayer.class, intent).setup();
        player = controller.get();
        presenter = player.getPresenter();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        ApiStandIn.await(condition);
    }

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

    private void key(int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static List<ItemBean> items(OptListView list) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.rvView);
        return ((BaseRecyclerAdapter<ItemBean>) view.getAdapter()).getItems();
    }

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
        while (!nameOrType.equals(items.get(position).getName()) && !nameOrType.equals(items.get(position).getType())) {
            position++;
        }
        RecyclerView view = (RecyclerView) list.findViewById(R.id.rvView);
        view.scrollToPosition(position);
        idle(100);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private int requests(String name) {
        return ApiServer.requestCount(name);
    }

    @Test
    public void playsTheLastChannelOrThePendingOneWithoutAKey() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitPlaying(9042, "world-hd");
        controller.pause().stop().destroy();

        start(new Intent());
        awaitPlaying(9042, "world-hd");
        controller.pause().stop().destroy();

        start(new Intent().putExtra("bootType", 0).putExtra("channelID", 9051).putExtra("stID", "sports-sd"));
        awaitPlaying(9051, "sports-sd");
    }

    @Test
    public void failsOverToTheNextSourceOnErrorAndOnStallWithTheSlowReport() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
        int slow = requests("sendSlowUrl");

        // A dead source errors; 2 s later the next source plays.
        player.playUrl("http://127.0.0.1:1/dead.ts");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getHandler().hasMessages(ChannelPlayer.HANDLE_RECONNECT_PLAY) && !player.videoView.isPlaying();
            }
        });
        idle(2000);
        awaitPlaying(9041, "news-sd");
        assertEquals(slow + 1, requests("sendSlowUrl"));

        // A source that never answers is given up after 20 s, and the sources wrap around.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            player.playUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/stalled.ts");
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !player.videoView.isPlaying();
                }
            });
            idle(20000);
            awaitPlaying(9041, "news-hd");
        }
        assertEquals(slow + 2, requests("sendSlowUrl"));

        // A channel with one source has nothing to switch to.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitPlaying(9042, "world-hd");
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("world-hd", presenter.playingSourceId);
    }

    @Test
    public void channelUpAndDownStepThroughTheListAndWrapAround() throws Exception {
        start(new Intent());
        awaitPlaying(9041, "news-hd");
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
        assertEquals("3", player.playerKeyView.getText().toString());
        idle(2000);
        awaitPlaying(9051, "sports-hd");

        // Digits within 2 s make one number: 1 then 2 is 12, which no channel has.
        key(KeyEvent.KEYCODE_1);
        idle(1500);
        key(KeyEvent.KEYCODE_2);
        idle(1500);
        assertEquals("12", player.playerKeyView.getText().toString());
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
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, player.channelListPanel.getVisibility());
        assertEquals(4, items(player.channelList).size());

        player.channelList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle(600);
        assertEquals("[All, News, Sports, Movies, Area]", names(player.categoryList).toString());
        row(player.categoryList, "Sports").performClick();
        assertEquals("[ZTV Sports]", names(player.channelList).toString());

        row(player.categoryList, -9999).performClick();
        assertEquals("[All, Europe, Asia, Language]", names(player.categoryList).toString());
        row(player.categoryList, "Europe").performClick();
        assertEquals("[ZTV News, ZTV Sports, ZTV Cinema]", names(player.channelList).toString());

        row(player.categoryList, -9999).performClick();
        row(player.categoryList, "French").performClick();
        assertEquals("[ZTV Sports, ZTV Cinema]", names(player.channelList).toString());
        row(player.categoryList, "All").performClick();
        assertEquals(4, items(player.channelList).size());

        row(player.channelList, "ZTV Cinema").performClick();
        awaitPlaying(9061, "cinema-hd");
    }
}
