/*
 * Empty type that OptListAdapter.getItemInfo returns and OptListView.getData exposes.
 */
package com.dratatix.ztv.modules.player.views.widget;

public class OptItemInfo {
}
