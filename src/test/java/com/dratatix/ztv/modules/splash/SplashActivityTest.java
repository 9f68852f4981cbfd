/*
 * Drives SplashActivity under Robolectric against the ApiStandIn server that setUp starts for each
 * test. The tests check what the splash shows, what it starts next, which events it posts, and
 * which dialogs, toasts and log lines it produces. Each splash is made by launch, which keeps its
 * controller so tearDown can end it. The update tests skip the splash's own config request and
 * hand a modified copy of the server's update answer to the presenter's handleConfig. The failure
 * tests point the ztv.api.0 system property elsewhere for the length of one test, and every wait
 * goes through ApiStandIn.await with a condition.
 */
package com.dratatix.ztv.modules.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.ServerUrls;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.ConnectionErrorDialog;
import com.dratatix.ztv.common.dialog.NoticeDialog;
import com.dratatix.ztv.common.dialog.QuitDialog;
import com.dratatix.ztv.events.ApiResultEvent;
import com.dratatix.ztv.modules.player.activity.ChannelPlayer;
import com.dratatix.ztv.modules.splash.activity.SplashActivity;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ztv.stub.api.ApiServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** The program's start: splash, device verification, update check, hand-off to the player. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application, set in setUp; its shadow receives the permission grants and is
     * where findInstall and the notice test look for started activities.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so every test, including one that follows the notice test's own
        // server, begins with ApiStandIn started.
        ApiStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any launch, so each splash starts with these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Every controller made by launch, in launch order, so launch can return the newest one and
     * tearDown can end them all.
     */
    private final List<ActivityController<SplashActivity>> launched = new ArrayList<>();

    /** Ends the test's splashes, which would otherwise go on answering the next test's events. */
    @After
    public void tearDown() {
        for (ActivityController<SplashActivity> splash : launched) {
            // Pause, stop and destroy in that order take each activity down through its lifecycle
            // callbacks one after another.
            splash.pause().stop().destroy();
        }
    }

    /**
     * setup takes the activity through create, start and resume before its controller is recorded;
     * the activity returned is the list's last entry, the one just added.
     */
    private SplashActivity launch(Intent intent) {
        launched.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        return launched.get(launched.size() - 1).get();
    }

    /**
     * The three launch extras must reach the ChannelPlayer intent unchanged, so 2, 9042 and
     * world-hd are read back exactly as given.
     */
    @Test
    public void showsVersionAndDeviceIdThenStartsThePlayerWithTheLaunchExtras() throws Exception {
        Intent launch = new Intent(app, SplashActivity.class).putExtra("bootType", 2)
                .putExtra("channelID", 9042).putExtra("stID", "world-hd");
        final SplashActivity splash = launch(launch);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        ApiStandIn.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(DorraRixCore.getVersionName(), ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());
        String shown = ((TextView) splash.findViewById(R.id.deviceIdNumber)).getText().toString();
        // Only the device id's first 10 characters, upper-cased with Locale.US, must end the
        // label; an id starting abcdef0123 needs a label ending ABCDEF0123. The label is also the
        // failure message.
        assertTrue(shown, shown.endsWith(DorraRixCore.getDeviceId().substring(0, 10).toUpperCase(Locale.US)));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChannelPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("bootType", -1));
        assertEquals(9042, next.getIntExtra("channelID", -1));
        assertEquals("world-hd", next.getStringExtra("stID"));
        // Handing off to the player must also finish the splash.
        assertTrue(splash.isFinishing());
    }

    /**
     * Codes of every ApiResultEvent this test object receives while it is registered with the
     * default EventBus.
     */
    private final List<Integer> statuses = new ArrayList<>();

    /**
     * Called by EventBus for each posted ApiResultEvent, but only while
     * aPayingAccountIsAnnouncedAndLoadsTheListAtOnce has this instance registered.
     */
    @Subscribe
    public void onApiResult(ApiResultEvent event) {
        statuses.add(event.getCode());
    }

    @Test
    public void aPayingAccountIsAnnouncedAndLoadsTheListAtOnce() throws Exception {
        // The finally block sets this back to false and unregisters, so later tests see neither
        // the paid answer nor this subscriber.
        ApiServer.setPaid(true);
        // Registered before the launch, so events from the splash's first requests are not missed.
        EventBus.getDefault().register(this);
        try {
            final SplashActivity splash = launch(new Intent(app, SplashActivity.class));
            ApiStandIn.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // Code 769 must have been posted and 771 must not; on failure the first check prints
            // every code received.
            assertTrue(statuses.toString(), statuses.contains(769));
            assertFalse(statuses.contains(771));
        } finally {
            EventBus.getDefault().unregister(this);
            ApiServer.setPaid(false);
        }
    }

    /** The server's update answer, made a forced update; md5 replaced when given. */
    private JSONObject forcedUpdate(String md5) throws Exception {
        // The answer is fetched from the server's real update url, so every field except the
        // overridden ones stays as served.
        try (InputStream in = new URL(ServerUrls.getUpdateUrl()).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // put returns the same JSONObject, which lets the overrides chain and lets the md5
            // case reuse it.
            answer.put("version", "1.0-ztv-99").put("must_update", true);
            // With null the server's own md5 is kept; any other string replaces it before the
            // answer is returned.
            return md5 == null ? answer : answer.put("md5", md5);
        }
    }

    /**
     * Passes when some started activity has the apk type and data ending in update.apk.
     */
    @Test
    public void aForcedUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        splash.getPresenter().handleConfig(forcedUpdate(null));
        final Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; each poll drains the
        // started-activity queue through findInstall.
        ApiStandIn.await(() -> (install[0] = findInstall()) != null);
        assertTrue(install[0].getData().toString().endsWith("update.apk"));
    }

    @Test
    public void anUpdateWithTheWrongMd5IsNotInstalled() throws Exception {
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        // With the md5 replaced, the check after the download must fail: a toast containing CRC
        // Fail appears and no install is started.
        splash.getPresenter().handleConfig(forcedUpdate("00000000000000000000000000000000"));
        ApiStandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("CRC Fail"));
        assertNull(findInstall());
    }

    /**
     * This controller is not added to launched, because the test destroys the splash itself right
     * after the download begins.
     */
    @Test
    public void anUpdateDownloadFailingAfterTheSplashIsGoneEndsQuietly() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup();
        // The url is replaced so the download fails, and it starts before the splash is destroyed;
        // the test passes once a log line beginning downloading error appears.
        splash.get().getPresenter().handleConfig(forcedUpdate(null).put("url", "https://files2.ztv.test:1/update.apk"));
        splash.pause().stop().destroy();
        ApiStandIn.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("downloading error")));
    }

    /**
     * Takes started intents off the queue until one has the apk type and returns it. Intents ahead
     * of it are consumed, and null comes back once the queue is empty.
     */
    private Intent findInstall() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aServerThatCannotBeReachedShowsTheConnectionErrorDialog() throws Exception {
        // The old value is kept so the finally block can put it back for later tests.
        String api = System.getProperty("ztv.api.0");
        // With api 0 pointing at an address that does not answer, the splash's first request fails
        // and ConnectionErrorDialog is awaited.
        System.setProperty("ztv.api.0", "https://api2.ztv.test:1/api");
        try {
            launch(new Intent(app, SplashActivity.class));
            ApiStandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ConnectionErrorDialog);
        } finally {
            System.setProperty("ztv.api.0", api);
        }
    }

    @Test
    public void aRegistrationErrorIsShownAsANoticeWhoseLinkOpensTheWebView() throws Exception {
        // The data folder property is set only while this ApiServer starts, so the server answers
        // from api-notice. It is cleared at once so the property does not reach later servers.
        System.setProperty("ztv.stub.data", "src/test/resources/api-notice");
        ApiServer server = new ApiServer(0, "ztv.test").start();
        System.clearProperty("ztv.stub.data");
        // Both the api address and ztv.domain come from this server's domain, so the splash's
        // requests and the notice's link use it.
        System.setProperty("ztv.api.0", "https://api2." + server.getDomain() + "/api");
        System.setProperty("ztv.domain", server.getDomain());
        try {
            launch(new Intent(app, SplashActivity.class));
            ApiStandIn.await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("Service notice", ((TextView) notice.findViewById(R.id.DialogTitleText)).getText().toString());
            // The second button is the one expected to open the notice's link in WebViewActivity.
            notice.findViewById(R.id.DialogButton2).performClick();
            Intent web;
            // Skips started activities until the WebViewActivity one, then checks that the url
            // extra carries the notice link.
            do {
                web = shadowOf(app).getNextStartedActivity();
            } while (!WebViewActivity.class.getName().equals(web.getComponent().getClassName()));
            assertEquals("https://ztv.test/notice", web.getStringExtra("url"));
        } finally {
            // This server is stopped and ApiStandIn is started again, so later tests are back on
            // the default answers.
            server.stop();
            ApiStandIn.start();
        }
    }

    /**
     * One back key-down is enough to raise QuitDialog; idling the main looper runs the queued
     * main-thread work before the dialog is checked.
     */
    @Test
    public void backOpensTheQuitDialog() {
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuitDialog);
        assertTrue(dialog.isShowing());
    }
}
