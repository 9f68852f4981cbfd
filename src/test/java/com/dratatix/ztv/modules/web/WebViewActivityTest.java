/*
 * Drives WebViewActivity under Robolectric, with the page passed as its url extra. The tests check
 * the page load and its header, the cursor moved by menu and the d-pad, back handling, the
 * remote-debugging setting, and downloads started from the page. Keys go through press as a down
 * event followed by an up event. The download tests call the web view's download listener
 * directly, as a page link would, with files on ApiStandIn's file host. They then wait with
 * PageHost.waitFor for an install, a closed dialog or a toast.
 */
package com.dratatix.ztv.modules.web;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.MouseView;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;
import com.dratatix.ztv.modules.web.views.AdvancedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The page every test opens, including the download tests.
     */
    static final String PAGE = "https://api2.ztv.test/v5/web_payment_qr/AB12/";

    /**
     * setup takes the activity through create, start and resume, so the page load has been
     * requested before open returns.
     */
    private WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /**
     * Sends a complete press, down then up, through the activity's dispatchKeyEvent.
     */
    private static void press(WebViewActivity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void loadsThePageOfItsExtraAndMovesTheCursorWithMenuAndDpad() {
        WebViewActivity activity = open(PAGE);
        AdvancedWebView webView = (AdvancedWebView) activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(PAGE, page.getLastLoadedUrl());
        // The load must carry an X-Requested-With header with the value OTT SDK.
        assertEquals("OTT SDK", page.getLastAdditionalHttpHeaders().get("X-Requested-With"));

        MouseView mouse = (MouseView) activity.findViewById(R.id.mouseView);
        View cursor = mouse.getChildAt(0);
        // The cursor is the mouse view's first child; it starts hidden, and each menu press
        // toggles it.
        assertEquals(View.GONE, cursor.getVisibility());
        press(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        // One d-pad-right press moves the cursor 20 pixels: from a left edge of L it ends at L +
        // 20 once the main looper has run the queued work.
        int left = cursor.getLeft();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left + 20, cursor.getLeft());

        press(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, cursor.getVisibility());
    }

    /** Keeps what the page asks of remote debugging, which Robolectric's web view drops. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Null until the activity calls setWebContentsDebuggingEnabled, so an explicit false is
         * the only value that passes. The field is static, so it is set through the static shadow
         * method.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /**
     * Registers the shadow only for this test and checks that the activity turned debugging off
     * rather than leaving it unset.
     */
    @Test
    @Config(shadows = DebuggingShadow.class)
    public void remoteDebuggingIsOffInABuildThatIsNotDebuggable() {
        open(PAGE);
        assertEquals(Boolean.FALSE, DebuggingShadow.debugging);
    }

    /**
     * With history available, back calls goBack once and the activity stays open; without history,
     * back finishes it.
     */
    @Test
    public void backGoesBackThenCloses() {
        WebViewActivity activity = open(PAGE);
        AdvancedWebView webView = (AdvancedWebView) activity.findViewById(R.id.webview);
        // Sets what the web view reports for canGoBack.
        shadowOf(webView).setCanGoBack(true);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    /**
     * Defaults the mime type to the apk type, the case where an install is expected to follow.
     */
    private static WebViewActivity download(String url, String name) throws Exception {
        return download(url, name, "application/vnd.android.package-archive");
    }

    /**
     * Opens the page, then starts a download through the listener with a content disposition
     * naming the file and a content length of -1.
     */
    private static WebViewActivity download(String url, String name, String type) throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        shadowOf((AdvancedWebView) activity.findViewById(R.id.webview)).getDownloadListener().onDownloadStart(url,
                "Mozilla/5.0", "attachment; filename=\"" + name + "\"", type, -1);
        return activity;
    }

    @Test
    public void downloadFromThePageFinishesAndInstalls() throws Exception {
        // start returns the server whose domain the file urls are built on.
        ApiServer server = ApiStandIn.start();
        WebViewActivity activity = download("https://files2." + server.getDomain() + "/media/update/ztv.apk", "ztv.apk");
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits for any started activity; peek leaves it queued so the next line can take it and
        // check it is a view intent.
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return app.peekNextStartedActivity() != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
        // The downloaded file must exist, non-empty, under the download path with the given name.
        assertTrue(new File(SystemTool.getDownloadPath(activity), "ztv.apk").length() > 0);
    }

    @Test
    public void downloadThatIsNoApkIsKeptAndNotInstalled() throws Exception {
        ApiServer server = ApiStandIn.start();
        WebViewActivity activity = download("https://files2." + server.getDomain() + "/media/splash.jpg", "splash.jpg", "image/jpeg");
        // A non-apk download ends when its dialog closes; the jpeg must then be saved, and no
        // activity may have been started.
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(new File(SystemTool.getDownloadPath(activity), "splash.jpg").length() > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadIsToldAndInstallsNothing() throws Exception {
        ApiServer server = ApiStandIn.start();
        download("https://files2." + server.getDomain() + "/media/update/missing.apk", "missing.apk");
        // The missing apk makes the download fail, reported by a toast starting with downloading
        // error, and nothing is installed.
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast().startsWith("downloading error");
            }
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
