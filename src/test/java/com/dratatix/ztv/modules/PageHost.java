package com.dratatix.ztv.modules;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.dorrarix.sdk.ApiStandIn;
import com.dorrarix.sdk.StreamHelper;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.callback.AppInitCallback;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: an activity holding the left-menu container the player shows its pages in.
 */
public class PageHost extends BaseActivity {

    @Override
    protected void createPresenter() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.settings_left_menu);
        setContentView(container);
    }

    /** A host showing the page as the player does. */
    public static PageHost show(Fragment page) {
        PageHost host = Robolectric.setupActivity(PageHost.class);
        host.showFragment(R.id.settings_left_menu, page, "settings_left_menu");
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The stand-in API server started and this device registered with it, as the splash does. */
    public static void register() throws Exception {
        ApiStandIn.start();
        registerDevice();
    }

    /** This device registered with the API server that ztv.api.0 names, as the splash does. */
    public static void registerDevice() throws Exception {
        final boolean[] registered = new boolean[1];
        AppInitCallback callback = new AppInitCallback(false) {
            @Override
            public void onEnd() {
                registered[0] = true;
            }
        };
        StreamHelper.init(callback, callback);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return registered[0];
            }
        });
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.met()) {
            throw new AssertionError("timed out");
        }
    }
}
