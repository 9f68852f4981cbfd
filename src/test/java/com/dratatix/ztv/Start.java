/*
 * run drives everything: it sets permissions and network, starts the app, then alternates key
 * input with settle. settle pumps the main looper and calls runServices and runActivities, which
 * turn the shadow application's recorded service and activity intents into controllers kept in
 * services and task. report draws the top activity of task and the showing dialogs, and lists
 * their texts. The task list and the focused view root are shared by these methods. focusWindow
 * moves focus only when the foreground window changes. Tv.onCreate and the end of run are the two
 * halves of keeping storage in SETTINGS: restore before AppMain.onCreate, save after QueuedWork
 * has flushed.
 */
package com.dratatix.ztv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.QueuedWork;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dratatix.ztv.modules.player.views.channel.ChannelVideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.zhgeaits.zgdanmaku.model.ZGDanmakuItem;
import org.zhgeaits.zgdanmaku.view.ZGDanmakuView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): does the TV's part under Robolectric. It starts the stand-in servers
 * on loopback, then the launcher activity (or, with -Dboot=true, delivers BOOT_COMPLETED to the
 * manifest's BootReceiver), creates the services the app starts or binds, sends the keys of -Dkeys
 * through the focused window's view root as the system's input dispatch does, moves activities
 * through their lifecycle, keeps the looper turning for -Dwait seconds, and after each step writes
 * target/screens/NN.png and prints what the screen shows (README). It runs on mobile data, or on
 * Wi-Fi with -Dwifi=true. The TV's storage (data dir and external storage) is kept between starts
 * in target/start-settings, as a TV keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi", application = Start.Tv.class)
public class Start {

    /**
     * A relative path, resolved against the JVM's working directory; its subfolders are named by
     * the keys of storage().
     */
    private static final File SETTINGS = new File("target/start-settings");

    /** The app as the TV runs it: the storage kept from the last start is put back before it starts. */
    public static class Tv extends AppMain {
        @Override
        public void onCreate() {
            // Restoring before super.onCreate puts the kept files in place before any of AppMain's
            // start-up runs; on a first start the kept folders do not exist and nothing is copied.
            for (Map.Entry<String, File> folder : storage(this).entrySet()) {
                copy(new File(SETTINGS, folder.getKey()), folder.getValue());
            }
            super.onCreate();
        }
    }

    /**
     * The TV's storage by the name it is kept under: the app's data dir (settings, database, files,
     * cache), the external storage and the app's external files dir (recordings, downloads, splash).
     */
    private static Map<String, File> storage(Context context) {
        // A LinkedHashMap keeps restore and save in one fixed order: data, external,
        // external-files.
        Map<String, File> folders = new LinkedHashMap<>();
        folders.put("data", context.getDataDir());
        folders.put("external", Environment.getExternalStorageDirectory());
        folders.put("external-files", context.getExternalFilesDir(null));
        return folders;
    }

    /** The task's activities, the foreground one last. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /**
     * Services created so far, by component, so a later start of the same service reuses its
     * controller and only calls onStartCommand again.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The view root that last got window focus, so focusWindow can take focus away from it when
     * another window comes to the front.
     */
    private ViewRootImpl focused;
    private int step;
    /**
     * Counts up across all startCommand calls, giving each start a distinct id starting at 1.
     */
    private int startId;
    /**
     * Toast count already reported, so each new toast is printed once.
     */
    private int toasts;
    /**
     * Texts of the last written screen, compared in report to skip unchanged screens.
     */
    private List<String> shown;
    /**
     * Minutes since the epoch, e.g. 120000 ms is minute 2; settle broadcasts ACTION_TIME_TICK
     * whenever this changes.
     */
    private long minute = System.currentTimeMillis() / 60000;

    /**
     * Runs this class through JUnitCore without a build tool, prints each failure's trace and
     * exits with 1 if any test failed, 0 otherwise.
     */
    public static void main(String[] args) {
        // bindService creates the service and hands its onBind binder to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started before any activity, so anything the app sends during start-up has a server to
        // reach.
        ApiStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted what the splash asks for (the system's prompt is not simulated)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a remote, not a touch screen; mobile data (Robolectric's network) unless -Dwifi=true
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Boolean.getBoolean reads a system property, so wifi and boot are set with -D, not as
        // program arguments.
        if (Boolean.getBoolean("wifi")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        if (Boolean.getBoolean("boot")) {
            System.out.println("> boot completed");
            Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
            // Receivers are found through the manifest but are built and called directly, with the
            // application as context, instead of through sendBroadcast.
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0)) {
                Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class)
                        .getConstructor().newInstance().onReceive(app, boot);
            }
        } else {
            // NEW_TASK is needed to start an activity from a non-activity context; the shadow only
            // records the intent, and runActivities builds the activity.
            app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Builds the launched activity, and any it starts at once, before the first screen is
        // reported.
        runActivities();
        report(true);
        settle(true);
        // Keys are comma-separated names without the KEYCODE_ prefix, e.g. -Dkeys=DPAD_DOWN,ENTER
        // sends KEYCODE_DPAD_DOWN then KEYCODE_ENTER; an empty property splits into one empty
        // entry, which is skipped.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.trim().isEmpty()) {
                continue;
            }
            System.out.println("> key " + key.trim());
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
            // Each key is a down event then an up event, and the looper is idled after each, so
            // work the down event posted runs before the up event arrives.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                // With no activity left there is no window to deliver to, so the key is dropped.
                if (!task.isEmpty()) {
                    focusWindow().dispatchInputEvent(new KeyEvent(now, now, action, code, 0));
                    ShadowLooper.idleMainLooper();
                }
            }
            settle(true);
        }
        // 0 or an absent property skips the wait; each settle takes about two seconds, so
        // -Dwait=10 means about five rounds.
        long seconds = Long.getLong("wait", 0);
        if (seconds > 0) {
            System.out.println("> wait " + seconds + " s; the device's server: " + DorraRixCore.getLocalServer());
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                // settle(false) reports only when the screen changed, so a long wait does not
                // write a png every two seconds.
                settle(false);
            }
        }
        // Flushes SharedPreferences writes queued by apply(), so the saved data folder holds them.
        QueuedWork.waitToFinish();
        for (Map.Entry<String, File> folder : storage(app).entrySet()) {
            File kept = new File(SETTINGS, folder.getKey());
            // The old copy is deleted first, so files the app removed during this run are not
            // kept.
            FileNameUtil.deleteDir(kept);
            copy(folder.getValue(), kept);
        }
    }

    /** Copies what the folder holds into the other, through the SDK's own file copies. */
    private static void copy(File from, File to) {
        // listFiles gives null when the folder does not exist, as on a first start, and that is
        // handled as empty; the target folder is still created.
        File[] files = from.listFiles();
        to.mkdirs();
        for (File file : files == null ? new File[0] : files) {
            // Directories and files go through different FileNameUtil calls, both given the target
            // folder; a false result stops the run, naming the path that failed.
            boolean copied = file.isDirectory() ? FileNameUtil.copyDirectory(file.getPath(), to.getPath())
                    : FileNameUtil.copyFile(file.getPath(), to.getPath());
            if (!copied) {
                throw new RuntimeException("not copied: " + file);
            }
        }
    }

    /** Gives window focus to the foreground window (the newest showing dialog, else the top activity's). */
    private ViewRootImpl focusWindow() {
        List<View> dialogs = dialogWindows();
        // With no dialog showing, the top activity's decor view is used; a dialog shown later
        // covers one shown earlier.
        View decor = dialogs.isEmpty() ? foreground().getWindow().getDecorView() : dialogs.get(dialogs.size() - 1);
        ViewRootImpl root = decor.getViewRootImpl();
        // Focus changes only when another window comes to the front, and the old root is told it
        // lost focus only if it still holds a view.
        if (root != focused) {
            if (focused != null && focused.getView() != null) {
                focused.windowFocusChanged(false);
            }
            focused = root;
            root.windowFocusChanged(true);
            // Idling lets the focus change take effect before the key event arrives.
            ShadowLooper.idleMainLooper();
        }
        return root;
    }

    /** The windows of the dialogs showing, oldest first. */
    private static List<View> dialogWindows() {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs with an attached decor view count, and each decor view is added
            // once.
            if (dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()
                    && !windows.contains(dialog.getWindow().getDecorView())) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    private Activity foreground() {
        // Throws IndexOutOfBoundsException when task is empty; callers check that first.
        return task.get(task.size() - 1).get();
    }

    /**
     * Runs the main looper (and lets background work finish) for about two seconds, starting the
     * activities and services the app asks for and ending those that finished or were stopped and
     * broadcasting the minute tick at each new minute as the system does, then reports the screen
     * (when it changed, unless always).
     */
    private void settle(boolean always) throws Exception {
        // 40 rounds of a 50 ms sleep give the two seconds. The sleep lets background threads run,
        // and the idle runs what they posted. Each idle moves the main looper's clock 100 ms, so
        // looper time runs about 4 s per settle.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            // The tick is sent only when the wall-clock minute changes, so at most once per round.
            if (System.currentTimeMillis() / 60000 != minute) {
                minute = System.currentTimeMillis() / 60000;
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Services go first, so an activity a service starts in onStartCommand is built by
            // runActivities in the same round.
            runServices();
            runActivities();
        }
        report(always);
    }

    /**
     * Turns each activity start the shadow application recorded into a built controller on top of
     * task. It then destroys the finished activities and brings the new top back if the old top
     * finished.
     */
    private void runActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // Implicit intents are resolved through the package manager; only those that resolve
            // to this app's activities get a component.
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (component == null && info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(app, info.activityInfo.name);
            }
            // Starts aimed at other apps are printed, never run.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("intent for another app: " + next.getAction() + " type " + next.getType()
                        + " data " + next.getDataString() + " extras " + next.getExtras());
                continue;
            }
            // With CLEAR_TASK every existing activity is marked finishing; the clean-up loop below
            // destroys them after the new one is built.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : task) {
                    controller.get().finish();
                }
            }
            // The old top pauses before the new activity is created and stops only after the new
            // one is set up, the order the platform uses when one activity covers another.
            if (!task.isEmpty()) {
                task.get(task.size() - 1).pause();
            }
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // setup() takes the new activity through create, start, resume and visible, so it ends
            // in the foreground.
            task.add(Robolectric.buildActivity(cls, next.setComponent(component)).setup());
            if (task.size() > 1) {
                task.get(task.size() - 2).stop();
            }
        }
        boolean topFinished = false;
        // Walking from the top down keeps the indexes valid while removing. Only the top was
        // resumed, so only it is paused and stopped before destroy; the others were stopped
        // already.
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = task.get(i);
            if (controller.get().isFinishing()) {
                if (i == task.size() - 1) {
                    controller.pause().stop();
                    topFinished = true;
                }
                controller.destroy();
                task.remove(i);
            }
        }
        // When the top finished, the activity now on top is restarted, resumed and told it is the
        // top resumed activity, e.g. task [A, B] with B finishing leaves [A], and A comes back.
        if (topFinished && !task.isEmpty()) {
            task.get(task.size() - 1).restart().resume().topActivityResumed(true);
        }
    }

    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Stops are handled first, so a service stopped and started again in one round gets a new
        // controller.
        while ((intent = shadow.getNextStoppedService()) != null) {
            // A stop for a service that was never started here has no controller and is ignored.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // bindService records its intent among the started ones; the bound services run on their own
            if (component == null || boundServices().containsKey(component)) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component);
            // The first start creates the service; later starts reuse the controller, so onCreate
            // runs once per controller.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(component.getClassName())
                            .asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(component, controller);
            }
            // Delivers this start's intent with flags 0 and the next start id: 1 for the very
            // first start of any service, 2 for the next.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Reads by reflection Robolectric's record of services it bound for real, which main enables
     * with robolectric.bindRealServices; runServices looks components up in it with containsKey.
     */
    private static Map<ComponentName, ?> boundServices() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(
                Shadow.extract(InstrumentationRegistry.getInstrumentation()), "realBoundServices"), "records");
    }

    private void report(boolean always) throws Exception {
        // Without an activity there is nothing to draw, so no png is written and shown stays as it
        // was.
        if (task.isEmpty()) {
            System.out.println("screen: no activity");
            return;
        }
        Activity activity = foreground();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts.add(activity.getClass().getName());
        collect(decor, texts, false);
        // Width and height are at least 1, because createBitmap rejects 0, which a decor view that
        // is not laid out yet reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View d : dialogWindows()) {
            canvas.save();
            // Dialogs are drawn centred over the activity, e.g. a 400 px wide dialog on a 1280 px
            // decor starts at x 440.
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
            texts.add("| dialog:");
            collect(d, texts, false);
        }
        // Only the latest toast's text is listed, even if several appeared since the last report.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            texts.add("| toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Texts are compared, not pixels, so a change only in images or colours does not make a
        // new screen.
        if (!always && texts.equals(shown)) {
            return;
        }
        shown = texts;
        File dir = new File("target/screens");
        dir.mkdirs();
        // Screens are numbered from 00 up; past 99, %02d simply widens to three digits.
        File png = new File(dir, String.format("%02d.png", step++));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + png + ": " + texts.get(0));
        // The first entry is the activity's class name, printed on the header line.
        for (String text : texts.subList(1, texts.size())) {
            System.out.println("  " + text);
        }
    }

    /** The texts shown, those in the focused view marked with '*'. */
    private static void collect(View view, List<String> texts, boolean focus) {
        // isShown also checks the ancestors, so hidden views and everything below them are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Once a view is focused, the flag passes to all its descendants, so texts inside a
        // focused row are starred too.
        focus |= view.isFocused();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView falls back to its hint, and line breaks are flattened so each text
            // stays on one printed line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add((focus ? "* " : "") + shown.toString().replace('\n', ' '));
            }
            if (text.getError() != null) {
                texts.add("error: " + text.getError());
            }
        }
        if (view instanceof ChannelVideoView && ((ChannelVideoView) view).isPlaying()) {
            // path is read by reflection.
            texts.add("playing: " + ReflectionHelpers.getField(view, "path"));
        }
        if (view instanceof WebView) {
            texts.add("web page: " + ((WebView) view).getUrl());
        }
        // Danmaku items are listed only while the view is started and not hidden.
        if (view instanceof ZGDanmakuView && ((ZGDanmakuView) view).isStarted() && !((ZGDanmakuView) view).isHided()) {
            for (ZGDanmakuItem item : ((ZGDanmakuView) view).getItems()) {
                texts.add("danmaku: " + item.text);
            }
        }
        // Children are visited in index order, so texts follow the order of the view tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, focus);
            }
        }
    }
}
