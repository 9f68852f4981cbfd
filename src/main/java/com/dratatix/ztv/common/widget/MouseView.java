/*
 * Draws a 50x50 software cursor over a WebView and moves it with D-pad keys. onKeyEvent moves
 * cursorX/cursorY by moveStep and keeps them inside this view's measured size. When the cursor is
 * already at the top or bottom edge, it scrolls the WebView instead. It then sends the WebView
 * synthetic hover moves, or touch down/up events, at the cursor point. onMeasure sizes the cursor
 * image to the scaled bitmap and onLayout places it at cursorX/cursorY, which is why every move
 * calls requestLayout. show and hide share the handler and hideRunnable, which hides the cursor
 * ten seconds after the last key press.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratatix.ztv.R;

public class MouseView extends FrameLayout {

    /**
     * Cursor bitmap size after scaling, 50x50, used to keep the cursor's right and bottom edges
     * inside this view.
     */
    private int width;
    private int height;

    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Pixels per key press, used both for cursor moves and for WebView scrolls at the top and
     * bottom edges.
     */
    private int moveStep = 20;
    private ImageView cursorView;
    private Bitmap cursorBitmap;
    private Handler handler = new Handler();
    /**
     * Posted by show with a 10000 ms delay and removed by each later show or hide, so the cursor
     * disappears after ten seconds without a key press.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cursorView.setVisibility(View.GONE);
        }
    };

    public MouseView(Context context) {
        super(context, null);
        initView();
    }

    public MouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The cursor starts at (100,100) but hidden; it first appears on a key down in onKeyEvent.
     */
    private void initView() {
        cursorBitmap = scaleBitmap(getResources().getDrawable(R.mipmap.mouse));
        cursorView = new ImageView(getContext());
        cursorView.setImageBitmap(cursorBitmap);
        addView(cursorView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        width = cursorBitmap.getWidth();
        height = cursorBitmap.getHeight();
        cursorX = 100;
        cursorY = 100;
        hide();
    }

    /**
     * The drawable must be a BitmapDrawable or the cast throws; the image is stretched to 50x50
     * whatever its own aspect ratio.
     */
    private Bitmap scaleBitmap(Drawable ad) {
        BitmapDrawable bd = (BitmapDrawable) ad;
        Bitmap b = bd.getBitmap();
        return Bitmap.createScaledBitmap(b, 50, 50, true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (cursorView != null) {
            // Overrides the spot FrameLayout just gave the cursor, so the cursor's top-left corner
            // sits at cursorX/cursorY.
            cursorView.layout(cursorX, cursorY,
                    cursorX + cursorView.getMeasuredWidth(), cursorY + cursorView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (cursorView != null && cursorBitmap != null) {
            // EXACTLY specs make the cursor view measure at the bitmap size, 50x50, whatever
            // FrameLayout measured before.
            cursorView.measure(MeasureSpec.makeMeasureSpec(cursorBitmap.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cursorBitmap.getHeight(), MeasureSpec.EXACTLY));
        }
    }

    public void show() {
        cursorView.setVisibility(View.VISIBLE);
        // Removing before posting restarts the ten-second timer on each call, so only the last key
        // press counts.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 10000);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        cursorView.setVisibility(View.GONE);
    }

    /**
     * Any key down shows the cursor, even for keys the switch ignores. Key up matters only for
     * ENTER and DPAD_CENTER, to finish a tap.
     */
    public void onKeyEvent(WebView webView, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            show();
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Example: measured height 720, cursor height 50, cursorY 660: 660+20+50 = 730
                    // > 720, so the cursor is pinned at 670 and the page scrolls.
                    if (cursorY + moveStep + height <= getMeasuredHeight()) {
                        cursorY = cursorY + moveStep;
                    } else {
                        cursorY = getMeasuredHeight() - height;
                        // Content pixels left below the viewport: scaled content height minus the
                        // viewport height minus the current scroll offset. The page scrolls by
                        // moveStep only when this is not negative.
                        float heightVisible = webView.getContentHeight() * webView.getScale()
                                - webView.getHeight() - webView.getScrollY();
                        if (heightVisible >= 0) {
                            webView.scrollBy(0, moveStep);
                        }
                    }
                    sendMotionEvent(webView, cursorX, cursorY, MotionEvent.ACTION_HOVER_MOVE);
                    requestLayout();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (cursorY - moveStep >= 0) {
                        cursorY = cursorY - moveStep;
                    } else {
                        cursorY = 0;
                        // The page scrolls up only if at least moveStep of scroll remains. With
                        // scrollY 15, it does not scroll and those 15 px stay.
                        if (webView.getScrollY() - moveStep >= 0) {
                            webView.scrollBy(0, -moveStep);
                        }
                    }
                    sendMotionEvent(webView, cursorX, cursorY, MotionEvent.ACTION_HOVER_MOVE);
                    requestLayout();
                    break;
                // Horizontal moves only clamp the cursor to this view; they never scroll the
                // WebView.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (cursorX - moveStep >= 0) {
                        cursorX = cursorX - moveStep;
                    } else {
                        cursorX = 0;
                    }
                    sendMotionEvent(webView, cursorX, cursorY, MotionEvent.ACTION_HOVER_MOVE);
                    requestLayout();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (cursorX + moveStep + width <= getMeasuredWidth()) {
                        cursorX = cursorX + moveStep;
                    } else {
                        cursorX = getMeasuredWidth() - width;
                    }
                    sendMotionEvent(webView, cursorX, cursorY, MotionEvent.ACTION_HOVER_MOVE);
                    requestLayout();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The tap lands 5 px inside the cursor image. The key action is passed as the
                    // motion action, which works because KeyEvent.ACTION_DOWN/ACTION_UP equal
                    // MotionEvent.ACTION_DOWN/ACTION_UP (0 and 1).
                    sendMotionEvent(webView, cursorX + 5, cursorY + 5, keyEvent.getAction());
                    break;
                // BACK only steps back in the WebView's history; nothing happens when there is
                // none.
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
            }
        }
        // The matching up event completes the touch begun on key down at the same cursor point.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
            sendMotionEvent(webView, cursorX + 5, cursorY + 5, keyEvent.getAction());
        }
    }

    /**
     * Both timestamps are the current uptime, so the down and up of one tap are separate events
     * with different down times.
     */
    private void sendMotionEvent(WebView webView, int x, int y, int action) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        // Hover moves go through generic motion dispatch with a pointer source, which needs API 12
        // (HONEYCOMB_MR1); below that, only taps reach the WebView.
        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                motionEvent.setSource(InputDevice.SOURCE_CLASS_POINTER);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                webView.dispatchGenericMotionEvent(motionEvent);
            }
        } else {
            webView.dispatchTouchEvent(motionEvent);
        }
    }
}
