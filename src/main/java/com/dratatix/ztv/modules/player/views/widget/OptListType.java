/*
 * List kinds; OptListView's click and refocus handling depends on which one is set.
 */
package com.dratatix.ztv.modules.player.views.widget;

public enum OptListType {
    None,
    LiveChannelCategory,
    LiveChannel,
    LiveChannelOpts,
    Settings,
    SettingOpts
}
