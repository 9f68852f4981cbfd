/*
 * Shows a web page passed in through the "url" extra, posting the "params" extra as the request
 * body when present and loading it with GET otherwise. The AdvancedWebView reports page, error,
 * download and link events back to this activity as its WebEventListener. Remote-control keys are
 * routed in dispatchKeyEvent to an on-screen mouse pointer toggled by MENU, or to playback and
 * seeking while the page shows a fullscreen custom view. Downloads started by the page run through
 * DownloadManager behind a horizontal progress dialog; the downloading flag ties the dialog, the
 * listener and back handling together, and dismissing the dialog stops a running download.
 */
package com.dratatix.ztv.modules.web.activity;

import lib.file.download.core.DownloadManager;
import lib.file.download.listener.DownloadListener;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.CloudLogger;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.common.widget.MouseView;
import com.dratatix.ztv.modules.web.model.WebModel;
import com.dratatix.ztv.modules.web.presenter.WebViewContract;
import com.dratatix.ztv.modules.web.views.AdvancedWebView;
import com.dratatix.ztv.utils.FormatUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

public class WebViewActivity extends BaseActivity<WebViewContract>
        implements AdvancedWebView.WebEventListener {
    private AdvancedWebView webView;
    /**
     * Set while a page-triggered download runs; blocks a second download and tells the dialog's
     * dismiss listener whether there is anything to stop.
     */
    private boolean downloading = false;
    private String url;
    private String postParams;
    /**
     * Dialog of the most recent download; onBackPressed and the download callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Length reported by onStart; 0 until then, in which case progress is shown as 0.
     */
    private int totalSize;
    /**
     * Whether the pointer is shown; while true, key events go to mouseView instead of the page.
     */
    private boolean mouseVisible;
    private MouseView mouseView;

    @Override
    protected void createPresenter() {
        // The model is attached right after the presenter is created.
        presenter = new WebViewContract(this);
        presenter.setModel(new WebModel());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        downloading = false;
        mouseVisible = false;
        webView = findViewById(R.id.webview);
        mouseView = findViewById(R.id.mouseView);

        webView.setListener(this, this);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.setGeolocationEnabled(true);
        webView.setMixedContentAllowed(true);
        webView.addHttpHeader("X-Requested-With", "OTT SDK");

        webView.setMixedContentAllowed(true);
        webView.setDesktopMode(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is enabled only in debuggable builds, read from the
            // application's FLAG_DEBUGGABLE bit.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTPS pages may load HTTP content as well.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        postParams = getIntent().getStringExtra("params");
        url = getIntent().getStringExtra("url");
        // An empty or missing params extra means a plain GET; otherwise the params string's bytes
        // in the platform default charset become the POST body.
        if (TextUtils.isEmpty(postParams)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postParams.getBytes());
        }
        // Shows the tip from tips_web_view_menu; MENU is the key that toggles the pointer in
        // dispatchKeyEvent.
        showTips(getString(R.string.tips_web_view_menu));
    }


    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        // Releases the DownloadManager instance obtained for this activity when the screen is
        // destroyed.
        DownloadManager.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first press of a key goes through this branch; repeats and key-ups fall to the
        // else branch, which forwards them to the pointer only while it is visible.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            // MENU toggles the pointer and always consumes the key; the mouse view is attached to
            // the web view again on each toggle.
            if (keyCode == KeyEvent.KEYCODE_MENU && mouseView != null) {
                mouseVisible = !mouseVisible;
                webView.setShowMouse(mouseVisible);
                webView.setMouseView(mouseView);
                if (mouseVisible) {
                    mouseView.show();
                } else {
                    mouseView.hide();
                }
                return true;
            } else if (mouseView != null && mouseVisible) {
                mouseView.onKeyEvent(webView, event);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    && webView.getBaseWebChromeClient().isShowingCustomView()) {
                webView.togglePlayback();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER
                    && webView.getBaseWebChromeClient().isShowingCustomView()) {
                webView.togglePlayback();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    && webView.getBaseWebChromeClient().isShowingCustomView()) {
                webView.seekBy(-30 * 1000);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && webView.getBaseWebChromeClient().isShowingCustomView()) {
                webView.seekBy(30 * 1000);
                return true;
            }
        } else {
            if (mouseView != null && mouseVisible) {
                mouseView.onKeyEvent(webView, event);
                return true;
            }
        }
        // Unhandled keys, BACK among them while the pointer is hidden, continue through normal
        // dispatch to onKeyDown.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Dismissing the progress dialog triggers its dismiss listener, which stops a download
        // that is still running.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; with no history it leaves a fullscreen custom
        // view if one is shown, and otherwise finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
            if (webView.getBaseWebChromeClient().isShowingCustomView()) {
                webView.exitFullscreen();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPageStarted(String url, Bitmap bitmap) {

    }

    @Override
    public void onPageFinished(String url) {
        // Clears the dialog DialogFragmentFactory tracks under id 1 once the page has loaded; a
        // failed load clears it too.
        DialogFragmentFactory.dismissDialog(this, 1);
    }

    @Override
    public void onLoadFailed(int errorCode, String description, String url) {
        Toast.makeText(this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        DialogFragmentFactory.dismissDialog(this, 1);
    }

    @Override
    public void onDownloadStart(String url, String fileName, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        showDownloadDialog(url, mimeType, fileName);
    }


    @Override
    public void handleUrl(String url) {
        // Links starting with "text:" are shared as plain text; any other URL goes to an
        // ACTION_VIEW intent, and a failure to start it, such as no app handling it, is ignored.
        if (url.startsWith("text:")) {
            shareText(url);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
        }
    }

    public void shareText(String content) {
        try {
            String[] parts = content.split("//");
            String text = URLDecoder.decode(parts[1], "UTF-8");
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, FormatUtils.formatStringRes(this, R.string.share_title));
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            // FLAG_ACTIVITY_NEW_TASK makes the receiving activity start in a new task.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDownloadDialog(final String url, String mimeType, final String name) {
        // Ignores new download requests while one is running, so the existing dialog stays in
        // place.
        if (downloading) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(name);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        // Cancelable, so Back dismisses the dialog and the listener below then stops the download.
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops only while the flag is still set; the download callbacks clear the flag
                // before dismissing, so a finished, failed or stopped download is not stopped
                // again.
                if (downloading) {
                    downloading = false;
                    DownloadManager.getInstance(WebViewActivity.this).stop(url);
                }
            }
        });
        DialogFragmentFactory.dismissDialog(this, 1);
        progressDialog.show();
        startDownload(url, mimeType, name);
    }

    private void startDownload(String url, String mimeType, final String name) {
        if (downloading) {
            return;
        }
        // totalSize is reset so a previous download's length never scales this one's progress.
        totalSize = 0;
        downloading = true;
        // Files are saved under the page's suggested name in the app's download directory.
        DownloadManager.getInstance(AppMain.getAppContext(this)).download(
                url,
                SystemTool.getDownloadPath(this), name,
                new DownloadListener() {
                    @Override
                    public void onPrepare() {
                        CloudLogger.log("OTT/BaseActivity", String.format("Prepare downloading %s", url), true);
                    }

                    @Override
                    public void onStart(String fileName, String url, int length) {
                        totalSize = length;
                    }

                    @Override
                    public void onProgress(int bytes) {
                        CloudLogger.log("OTT/BaseActivity", String.format(Locale.US, "downloading %d", bytes), true);
                        // bytes * 100L keeps large files from overflowing int; 750 of 3000 bytes
                        // gives 25, and an unknown length shows 0.
                        final int progress = totalSize > 0 ? (int) (bytes * 100L / totalSize) : 0;
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onStop(int bytes) {
                        CloudLogger.log("OTT/BaseActivity", String.format(Locale.US, "download stop Category %d", bytes), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UI work is posted to the main thread; clearing the flag before
                                // dismissing keeps the dismiss listener from calling stop again.
                                downloading = false;
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete(final File file) {
                        try {
                            // Makes the file readable by its owner only; a SecurityException is
                            // logged and the install step below still runs.
                            file.setReadable(true, true);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloading = false;
                                    // Install is started only for names ending in .apk in any
                                    // letter case, e.g. "App.APK"; other files just close the
                                    // dialog.
                                    if (name.toLowerCase(Locale.US).endsWith(".apk")) {
                                        ApplicationUtil.install(file);
                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(final int code, String description) {
                        // The error is logged, shown in a long toast on the main thread, and ends
                        // the download state like onStop.
                        final String err = String.format(Locale.US, "downloading error[%d]: %s", code, description);
                        CloudLogger.log("OTT/BaseActivity", err, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WebViewActivity.this, err, Toast.LENGTH_LONG).show();
                                downloading = false;
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                });
    }
}
