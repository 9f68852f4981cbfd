/*
 * Wraps WebView so that the web screen gets page, error, download and outside-link events through
 * one WebEventListener, which setListener sets together with the hosting activity. init installs a
 * WebViewClient and a DownloadListener that forward to that listener when one is set. It also
 * installs the inner chrome client, which shows fullscreen page views on the activity's decor
 * view, answers geolocation prompts from geolocationEnabled, and starts a file picker whose result
 * comes back through onActivityResult. Remote keys act on the page's first video element by
 * running small scripts built from one template.
 */
package com.dratatix.ztv.modules.web.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratatix.ztv.common.widget.MouseView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView of the web page screen. It reports page, error, download and outside-link events to a
 * WebEventListener, sends its extra HTTP headers with every page it is told to load, and shows a
 * page's fullscreen video over the activity, where it can be paused and sought from the remote.
 */
public class AdvancedWebView extends WebView {

    /**
     * Events that arrive while no listener is set are dropped, as each forwarder checks for null
     * first.
     */
    public interface WebEventListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onLoadFailed(int errorCode, String description, String failingUrl);

        /**
         * fileName comes from URLUtil.guessFileName, which uses the URL, the Content-Disposition
         * header and the MIME type.
         */
        void onDownloadStart(String url, String fileName, String mimeType, long contentLength, String contentDisposition, String userAgent);

        /**
         * A link the web view does not open itself (text:, market:, intent: and the like).
         */
        void handleUrl(String url);
    }

    /**
     * Ties the picker's result in onActivityResult to the pending file callback; the activity must
     * pass its results on with this code unchanged.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;
    /**
     * Script template: the %s body runs only when the page has a video element, with v bound to
     * the first one, so a page without video ignores the key.
     */
    private static final String VIDEO = "(function(){var v=document.querySelector('video');if(v){%s}})()";

    /**
     * Sent with each loadUrl call on this view; adding the same name twice keeps the last value.
     */
    private final Map<String, String> httpHeaders = new HashMap<>();
    private final BaseWebChromeClient chromeClient = new BaseWebChromeClient();
    private Activity activity;
    private WebEventListener listener;
    /**
     * The file input callback that is waiting on the picker; the WebView expects each callback to
     * be answered once, so it is cleared after every answer.
     */
    private ValueCallback<Uri[]> fileCallback;
    private boolean geolocationEnabled;
    private boolean showMouse;
    private MouseView mouseView;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // chromeClient is a field initializer, which runs before the constructor body, so it
        // already exists here.
        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page may take longer than the cursor's hide timer, so it comes back up.
                if (showMouse && mouseView != null) {
                    mouseView.show();
                }
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onLoadFailed(errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Schemes the WebView can load itself return false, so it loads them in place;
                // anything else goes to the listener, and true stops the WebView from trying.
                if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isAboutUrl(url)
                        || URLUtil.isDataUrl(url) || URLUtil.isJavaScriptUrl(url)) {
                    return false;
                }
                if (listener != null) {
                    listener.handleUrl(url);
                }
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadStart(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    public void setListener(Activity activity, WebEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager has one instance per app, so this switch affects every web view in the
        // process, not just this one.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    public void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        // Only the two extremes are used: mixed content is either always allowed or always
        // blocked.
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    /**
     * On: the pages are asked for without the mobile mark in the user agent and laid out wide.
     * Off: the default user agent and layout.
     */
    public void setDesktopMode(boolean enabled) {
        WebSettings settings = getSettings();
        // For example, a default agent containing "Mobile Safari" becomes one with just "Safari";
        // null restores the WebView's default agent.
        settings.setUserAgentString(enabled
                ? WebSettings.getDefaultUserAgent(getContext()).replace(" Mobile", "") : null);
        settings.setUseWideViewPort(enabled);
        settings.setLoadWithOverviewMode(enabled);
    }

    @Override
    public void loadUrl(String url) {
        // Only pages started through this method carry the headers; links the page follows load
        // inside the WebView and do not pass through here.
        super.loadUrl(url, httpHeaders);
    }

    public void onDestroy() {
        stopLoading();
        destroy();
    }

    /**
     * Hands the file a page's file input asked for back to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes, or with no picker pending, are left alone.
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so that a later result cannot answer the same callback twice.
            fileCallback = null;
        }
    }

    public void setShowMouse(boolean showMouse) {
        this.showMouse = showMouse;
    }

    public void setMouseView(MouseView mouseView) {
        this.mouseView = mouseView;
    }

    public BaseWebChromeClient getBaseWebChromeClient() {
        return chromeClient;
    }

    public void togglePlayback() {
        // The script's result is not needed, so no callback is passed.
        evaluateJavascript(String.format(VIDEO, "if(v.paused){v.play();}else{v.pause();}"), null);
    }

    public void seekBy(int millis) {
        // For example, 1500 ms gives "v.currentTime+=1.500;" and -10000 gives -10.000; Locale.US
        // keeps the decimal separator a dot, which JavaScript needs.
        evaluateJavascript(String.format(VIDEO, String.format(Locale.US, "v.currentTime+=%.3f;", millis / 1000f)), null);
    }

    public void exitFullscreen() {
        // Does nothing when no fullscreen view is showing, because onHideCustomView returns at its
        // guard.
        chromeClient.onHideCustomView();
    }

    /**
     * Shows a page's fullscreen view (HTML5 video) over the whole activity.
     */
    public class BaseWebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        public boolean isShowingCustomView() {
            return customView != null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already shown is refused by reporting it hidden at
            // once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and its callback are kept so onHideCustomView can remove the view and
            // report back. The view goes on the decor view so that it covers the whole window,
            // which needs the activity given through setListener.
            customView = view;
            customViewCallback = callback;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            ((ViewGroup) customView.getParent()).removeView(customView);
            // customView is cleared before the callback runs, so a call back into onHideCustomView
            // from it stops at the guard.
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Answers with the current setting and false for retain, so the answer is not
            // remembered and each later request is asked again.
            callback.invoke(origin, geolocationEnabled, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // An earlier request that is still waiting is answered with null first, since each
            // callback must get exactly one answer.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = callback;
            try {
                activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
                return true;
            } catch (ActivityNotFoundException e) {
                // When no activity can pick files, the callback is dropped and false tells the
                // WebView that no chooser was shown.
                fileCallback = null;
                return false;
            }
        }
    }
}
