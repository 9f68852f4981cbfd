/*
 * Passes a click on only when more than 1000 ms have passed since the last click it passed on.
 */
package com.dratatix.ztv.listeners;

import android.view.View;

/**
 * * 防止抖动的点击回调。
 **/

public abstract class DebouncedClickListener implements View.OnClickListener {
    private int  debounceInterval = 1000;//防抖间隔1秒。
    private long lastClickTime    = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // For example, after a click passed at 5000, one at 6000 is dropped and one at 6001
        // passes.
        if (currentTime - lastClickTime > debounceInterval) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
