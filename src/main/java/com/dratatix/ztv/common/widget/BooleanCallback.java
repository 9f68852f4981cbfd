package com.dratatix.ztv.common.widget;

/**
 * Receives an on/off state; both base layouts store it as their focused flag.
 */
public interface BooleanCallback {
    public void onChanged(boolean on);
}
