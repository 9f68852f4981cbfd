/*
 * Exercises DownloadService through its AIDL interface under Robolectric. Answers come from a
 * writable copy of the ApiStandIn data under target/dlservice-api, and answer rewrites update.json
 * before or during a test. Recording tests pass an Events callback that collects lifecycle names
 * and progress lines; the GIF test first makes its input with ffmpeg from the path. Reservation
 * tests set the clock into a due minute and send time ticks, while the network tests set the
 * active network and broadcast the change. Outcomes are read from started activities, broadcasts,
 * toasts, dialogs and files, each polled through await.
 */
package com.dratatix.ztv.services;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.MediaCore;
import com.dorrarix.sdk.StreamHelper;
import com.dorrarix.sdk.bean.CategoryBean;
import com.dorrarix.sdk.callback.ListCallback;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.HostActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.database.DbHelper;
import com.dratatix.ztv.modules.download.service.IDownloadServiceInterface;
import com.dratatix.ztv.modules.download.service.IMediaCoreCallback;
import com.dratatix.ztv.settings.SettingsManager;
import com.dratatix.ztv.utils.SplashUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DownloadService against the API stand-in and the MediaCore stand-in (ffmpeg). Its own clock is
 * Robolectric's (instrumented package), so a test can make a reservation due.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dratatix.ztv.services")
public class DownloadServiceTest {

    /**
     * Copied from stubs/data/api only when the folder is first created; later runs reuse it, and
     * setUp rewrites update.json each time.
     */
    private static final File DATA = new File("target/dlservice-api");
    /**
     * The action of the broadcasts that serverMessage searches.
     */
    private static final String SERVER_MESSAGE = "com.dorrarix.sdk.intent.action.SERVER_MESSAGE";

    private Application app;
    private ApiServer server;
    /**
     * The binder from the most recent start, used for later calls in the same test.
     */
    private IDownloadServiceInterface service;

    /**
     * Collects callbacks from the service: lifecycle names in order in seen and progress lines in
     * lines. CopyOnWriteArrayList lets await read the lists while callbacks keep adding to them.
     */
    static class Events extends IMediaCoreCallback.Stub {
        final List<String> seen = new CopyOnWriteArrayList<>();
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Override public void onStarted() { seen.add("started"); }
        @Override public void onProgress(String line) { lines.add(line); }
        @Override public void onError(String message) { seen.add("error"); }
        @Override public void onPaused() { seen.add("paused"); }
        @Override public void onCompleted() { seen.add("completed"); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stand-in reads its answers from a copy of its data, so the update answer can vary.
        if (DATA.mkdirs()) {
            for (File file : new File("stubs/data/api").listFiles()) {
                Files.copy(file.toPath(), new File(DATA, file.getName()).toPath());
            }
        }
        // The previous data folder is restored in finally, so only the server started here is
        // pointed at the copy.
        String data = System.getProperty("ztv.stub.data");
        System.setProperty("ztv.stub.data", DATA.getPath());
        try {
            server = ApiStandIn.start();
        } finally {
            if (data == null) System.clearProperty("ztv.stub.data"); else System.setProperty("ztv.stub.data", data);
        }
        // Every test starts from a non-forced 1.0-ztv-1 answer with no splash image.
        answer("1.0-ztv-1", false, "");
    }

    /**
     * Rewrites update.json with the given version, must_update flag and splash url, plus a fixed
     * description and an empty shop_url. A test can call it between checks to change the next
     * answer.
     */
    private void answer(String version, boolean mustUpdate, String splash) throws Exception {
        JSONObject update = new JSONObject().put("version", version).put("must_update", mustUpdate)
                .put("description", "Fixes").put("shop_url", "").put("splash_new", splash);
        Files.write(new File(DATA, "update.json").toPath(), update.toString().getBytes("UTF-8"));
    }

    /**
     * Creates the service, which runs onCreate, and wraps the IBinder from onBind. asInterface on
     * a binder in the same process returns the service's own implementation, so calls run
     * directly.
     */
    private IDownloadServiceInterface start() {
        DownloadService created = Robolectric.buildService(DownloadService.class).create().get();
        service = IDownloadServiceInterface.Stub.asInterface(created.onBind(new Intent(app, DownloadService.class)));
        return service;
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(final Callable<T> value) throws Exception {
        final Object[] result = new Object[1];
        ApiStandIn.await(() -> (result[0] = value.call()) != null && !Boolean.FALSE.equals(result[0]));
        return (T) result[0];
    }

    /**
     * Makes the active network a connected one of the given type, or none when type is null, then
     * broadcasts CONNECTIVITY_ACTION so that receivers read the new state.
     */
    private void network(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the first broadcast so far with the SERVER_MESSAGE action and the given extra, or
     * null; every sent broadcast stays in the list, so earlier messages match too.
     */
    private Intent serverMessage(String extra) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SERVER_MESSAGE.equals(intent.getAction()) && intent.hasExtra(extra)) return intent;
        }
        return null;
    }

    /**
     * Builds the url of this server's stream file for a station id.
     */
    private String stream(String stId) {
        return "https://files2." + server.getDomain() + "/media/stream/" + stId + ".ts";
    }

    private static int firstByte(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return in.read();
        }
    }

    /**
     * Records until a frame= progress line arrives, then stops. Exactly started and completed must
     * be seen, and the file must begin with 0x47, the MPEG-TS sync byte.
     */
    @Test
    public void recordsAStreamIntoATsFileAndStopsIt() throws Exception {
        File ts = new File(app.getCacheDir(), "news.ts");
        Events events = new Events();
        start().startRecording(stream("news-hd"), ts.getPath(), events);
        await(() -> events.lines.stream().anyMatch(line -> line.startsWith("frame=")));
        service.stopRecording();
        await(() -> events.seen.contains("completed"));
        assertEquals("[started, completed]", events.seen.toString());
        assertEquals(0x47, firstByte(ts));
    }

    @Test
    public void recordsALocalStreamToItsEndAndGoesOnInANewFileAfterAGigabyte() throws Exception {
        // A local server answers every request with 4096 zero bytes and closes, so the recorded
        // stream ends after one body.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        local.start();
        // A recording 1 KB short of a gigabyte, kept sparse, is appended to.
        File rec = new File(app.getCacheDir(), "news.mp4");
        try (RandomAccessFile file = new RandomAccessFile(rec, "rw")) {
            // (1 << 30) - 1024 is 1,073,740,800 bytes; setLength makes the file that long without
            // writing data.
            file.setLength((1L << 30) - 1024);
        }
        Events events = new Events();
        start().startRecording("http://127.0.0.1:" + local.getAddress().getPort() + "/news", rec.getPath(), events);
        // The stream's end is reported as paused, and the server is stopped only after that.
        await(() -> events.seen.contains("paused"));
        local.stop(0);
        assertEquals("[started, paused]", events.seen.toString());
        // Appending 4096 bytes to a file 1024 short of 1 << 30 crosses a gigabyte, so recording
        // goes on in news.mp4.1.ts. The first file reaches at least 1 << 30, and the two together
        // hold 1,073,740,800 + 4096 = 1,073,744,896 bytes.
        File next = new File(rec.getPath() + ".1.ts");
        assertTrue(rec.length() >= 1L << 30);
        assertEquals((1L << 30) - 1024 + 4096, rec.length() + next.length());
    }

    @Test
    public void makesAGifFromAStreamFileAndAScreenshotThreeSecondsIntoTheLiveStream() throws Exception {
        File clip = new File(app.getCacheDir(), "clip.ts");
        // ffmpeg's lavfi testsrc makes a 5 second, 64x48, 5 frames per second mpeg2 clip in
        // MPEG-TS as the GIF input; the test needs ffmpeg on the path and fails on a non-zero
        // exit.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=64x48:rate=5", "-t", "5", "-c:v", "mpeg2video", "-f", "mpegts", clip.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        File gif = new File(app.getCacheDir(), "clip.gif");
        File png = new File(app.getCacheDir(), "clip.png");
        Events events = new Events();
        start().startGifRecording(clip.getPath(), gif.getPath(), events);
        await(() -> events.seen.contains("paused"));
        // The GIF file must begin with the four bytes GIF8.
        assertEquals("GIF8", new String(Files.readAllBytes(gif.toPath()), 0, 4, "US-ASCII"));

        // The screenshot has no callback, so it counts as done once the png is non-empty and
        // MediaCore no longer runs.
        service.takeScreenshot(stream("news-hd"), png.getPath(), null);
        await(() -> png.length() > 0 && !MediaCore.getInstance().isRun());
        // 0x89 is the first byte of the PNG signature.
        assertEquals(0x89, firstByte(png));
    }

    @Test
    public void dueReservationsStartTheAppOrARecording() throws Exception {
        // StreamHelper is initialised with an ApiStandIn.Recorder and a ListCallback that ignores
        // both results and errors.
        StreamHelper.init(new ApiStandIn.Recorder<CategoryBean>(), new ListCallback() {
            @Override public void onListLoaded(JSONArray result) { }
            @Override public void onError(int errorCode, String message, String data, String url) { }
        });
        // Only the service's own process runs, not the app's.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":download", 2, new String[0])));
        // Start of the minute two minutes ahead; integer division drops the seconds. For
        // 600,030,000 ms this gives (10,000 + 2) * 60000 = 600,120,000.
        long minute = (System.currentTimeMillis() / 60000 + 2) * 60000;
        DbHelper reservations = AppMain.getInstance().getReservationManager();
        // Three reservations one minute apart. The checks expect bootType 0 for the first,
        // bootType 2 for the second and a recording for the third.
        reservations.saveReservation(9041, "Morning News", "", "news-hd", 1, minute);
        reservations.saveReservation(9051, "Football", "", "sports-hd", 3, minute + 60000);
        reservations.saveReservation(9061, "Prime Film", "", "cinema-hd", 2, minute + 120000);
        // Called once the rows are saved, on a freshly started service.
        start().notifyReservationsChanged();

        // Each tickAt moves to one second past a reservation's minute; launchOf consumes started
        // activities until the one for that channel.
        Intent launch = tickAt(minute, launchOf(9041));
        assertEquals("news-hd", launch.getStringExtra("stID"));
        assertEquals(0, launch.getIntExtra("bootType", -1));
        launch = tickAt(minute + 60000, launchOf(9051));
        assertEquals("sports-hd", launch.getStringExtra("stID"));
        assertEquals(2, launch.getIntExtra("bootType", -1));

        File folder = new File(SettingsManager.getInstance().getRecordPath());
        // The third reservation must leave exactly one non-empty .ts file beginning Prime_Film in
        // the record path; any other count returns null, so polling goes on.
        File[] recorded = tickAt(minute + 120000, () -> {
            File[] files = folder.listFiles((dir, name) -> name.startsWith("Prime_Film") && name.endsWith(".ts"));
            return files != null && files.length == 1 && files[0].length() > 0 ? files : null;
        });
        assertEquals(0x47, firstByte(recorded[0]));
        // The recording must also have sent a SERVER_MESSAGE with message_type 13.
        assertEquals(13, serverMessage("message_type").getIntExtra("message_type", 0));
    }

    /** The app's launch on that channel, among the activities started so far. */
    private Callable<Intent> launchOf(final int channelId) {
        // Each call drains started activities until one carries the channelID, and the others are
        // lost; a missing extra reads as 0.
        return () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getIntExtra("channelID", 0) == channelId) return intent;
            }
            return null;
        };
    }

    /** Sets the clock into that minute and lets the minute tick come until the result is there. */
    private <T> T tickAt(long minute, Callable<T> result) throws Exception {
        // 1000 ms past the minute's start, inside that minute.
        SystemClock.setCurrentTimeMillis(minute + 1000);
        return await(() -> {
            // A tick is sent on every poll, not once, so it repeats until the result appears.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            return result.call();
        });
    }

    @Test
    public void theUpdateCheckInstallsOrAnnouncesANewerApkAndLeavesAnEqualVersionAlone() throws Exception {
        // Wi-Fi is connected before the service starts; the forced 1.0-ztv-2 answer is then
        // expected to download and start the install without an offer.
        network(ConnectivityManager.TYPE_WIFI);
        answer("1.0-ztv-2", true, "");
        start();
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(SystemTool.getDownloadPath(app), "update.apk");
        assertTrue(apk.exists());

        // With the apk deleted and the answer made optional, the next check downloads again and
        // announces the update instead of installing it.
        answer("1.0-ztv-2", false, "");
        apk.delete();
        // A HostActivity is running before the check; the offer dialog is looked up after the
        // announcement.
        Robolectric.buildActivity(HostActivity.class).setup();
        service.checkForUpdates();
        Intent announced = await(() -> {
            // Each poll moves the clock on by 5 seconds until an is_download message has been
            // broadcast.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            return serverMessage("is_download");
        });
        assertEquals(apk.getPath(), announced.getStringExtra("download_path"));
        // The offer, whose Update button installs the apk.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.version, "1.0-ztv-2"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogTitleText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // An answer equal to the app's version, even a forced one, must delete the apk and start
        // nothing.
        answer("1.0-ztv-1", true, "");
        service.checkForUpdates();
        await(() -> !apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savesTheSplashImageWhereTheSplashScreenReadsIt() throws Exception {
        // Only splash_new is set; the image must be stored where SplashUtils finds it, checked by
        // its 320 pixel width.
        answer("1.0-ztv-1", false, "https://files2." + server.getDomain() + "/media/splash.jpg");
        start();
        await(() -> SplashUtils.hasSplash(app));
        assertEquals(320, SplashUtils.loadSplashDrawable(app).getBitmap().getWidth());
    }

    @Test
    public void announcesAMobileNetworkAndADisconnection() throws Exception {
        Robolectric.buildActivity(HostActivity.class).setup();
        start();
        // The mobile network is set after start, so the change reaches the running service as a
        // broadcast.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, await(() -> serverMessage("use_mobile")).getIntExtra("use_mobile", 0));
        // A mobile network sends use_mobile with no network_disconnect, then shows the
        // mobile-network toast.
        assertNull(serverMessage("network_disconnect"));
        await(() -> app.getString(R.string.connect_mobile_network_content).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, network_disconnect 1 is broadcast and the connection-error toast
        // follows.
        network(null);
        assertEquals(1, await(() -> serverMessage("network_disconnect")).getIntExtra("network_disconnect", 0));
        await(() -> app.getString(R.string.connect_network_error_content).equals(ShadowToast.getTextOfLatestToast()));
    }
}
