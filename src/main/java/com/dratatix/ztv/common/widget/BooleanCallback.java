package com.dratatix.ztv.common.widget;

/**
 * Single-method callback that reports a boolean state change.
 * Receives an on/off state; both base layouts store it as their focused flag.
 */
public interface BooleanCallback {

    /**
     * Called to notify of a state change.
     *
     * @param state the new state
     */
    void onChanged(boolean state);
}
