/*
 * Tests the About page shown inside the channel player after the device has registered with the
 * API server. The tests cover the product, contact, version and device id it shows, and an update
 * check that downloads an APK and opens the installer. They also cover an update download that
 * fails after the page is removed, the no-newer-version dialog, and the log-submit and share
 * buttons. The update helper clicks the check button, waits for the offer dialog and confirms it.
 * The tests then poll with PageHost.waitFor while worker threads run and the main looper is idled.
 */
package com.dratatix.ztv.modules.about;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.CommonCallBackDialog;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.about.views.AboutFragment;
import com.dratatix.ztv.modules.player.activity.ChannelPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private ChannelPlayer player;
    private AboutFragment about;

    @Before
    public void setUp() throws Exception {
        // The server is started and the device registered before the player is built, so the
        // page's requests have a server to reach.
        PageHost.register();
        player = Robolectric.buildActivity(ChannelPlayer.class).setup().get();
        about = AboutFragment.newInstance();
        // The page goes into the player's left-menu container; its view appears later, so setUp
        // waits for it.
        player.showFragment(R.id.settings_left_menu, about, "settings_left_menu");
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return about.getView() != null;
            }
        });
    }

    private String text(int id) {
        return ((TextView) about.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Calls the fragment's click handler directly with the found view instead of going through
        // performClick.
        about.onClick(about.getView().findViewById(id));
    }

    /** Check for updates, then Update in the offer of the newer version. */
    private void update() throws Exception {
        click(R.id.check_update);
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog may be an earlier one or not shown yet, so the wait requires a
                // showing dialog that has DialogButton1, the offer's confirm button.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.DialogButton1) != null;
            }
        });
        CommonCallBackDialog offer = (CommonCallBackDialog) ShadowDialog.getLatestDialog();
        offer.onClick(offer.findViewById(R.id.DialogButton1));
    }

    @Test
    public void showsTheProviderAndDownloadsAndInstallsTheNewerVersion() throws Exception {
        assertEquals("ZTV", text(R.id.about_product));
        assertEquals("support@ztv.test", text(R.id.about_contact));
        assertEquals("1.0-ztv-1", text(R.id.version_textview));
        // The device-id cell shows the first ten characters of the device id in upper case.
        assertEquals(DorraRixCore.getDeviceId().substring(0, 10).toUpperCase(), text(R.id.mac_textview));

        update();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                Intent next = app.peekNextStartedActivity();
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below can still read its type.
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        // The installer is asked to view the file as an Android package archive, and the
        // downloaded update.apk in the download folder must be non-empty.
        assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());
        assertTrue(new File(SystemTool.getDownloadPath(player), "update.apk").length() > 0);
    }

    @Test
    public void anUpdateDownloadFailingAfterThePageIsLeftEndsQuietly() throws Exception {
        // A folder where the download goes makes it fail.
        File blocked = new File(SystemTool.getDownloadPath(player), "update.apk/blocked");
        // mkdirs makes update.apk a directory with a child, so the download cannot write its file;
        // mkdirs returns false if the folders are already there, which fails the test.
        assertTrue(blocked.mkdirs());
        try {
            update();
            // The page is removed right after the update is confirmed, so the failure arrives with
            // no page; the test passes if the error is logged and nothing throws.
            player.getSupportFragmentManager().beginTransaction().remove(about).commitNow();
            PageHost.waitFor(new PageHost.Condition() {
                @Override
                public boolean met() {
                    // Scans every log Robolectric has captured for a message that starts with
                    // "downloading error".
                    for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
                        if (log.msg.startsWith("downloading error")) return true;
                    }
                    return false;
                }
            });
        } finally {
            // Removes the blocking update.apk folder even when the wait times out, so later
            // downloads can write there.
            FileNameUtil.deleteDir(blocked.getParentFile());
        }
    }

    @Test
    public void saysThereIsNoNewerVersion() throws Exception {
        // Raising the installed version name above the 1.0-ztv-1 read in the first test makes the
        // check find nothing newer, which shows as the dialog fragment tagged getTag(102).
        PackageInfo info = shadowOf(player.getPackageManager()).getInternalMutablePackageInfo(player.getPackageName());
        info.versionName = "1.0-ztv-2";
        click(R.id.check_update);
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return player.getSupportFragmentManager().findFragmentByTag(DialogFragmentFactory.getTag(102)) != null;
            }
        });
    }

    @Test
    public void sendsTheLogAndShares() {
        click(R.id.submit);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // AppMain's own start of CoreService comes first and carries no method.
        while (service != null && (!CoreService.class.getName().equals(service.getComponent().getClassName())
                || !service.hasExtra("intent_method"))) {
            // If no matching service was started, the loop ends with null and the getIntExtra call
            // below throws.
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(1799, service.getIntExtra("intent_method", 0));

        click(R.id.share_button);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends ACTION_SEND with the share address as its stream extra.
        assertEquals("https://ztv.test/share", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
