/*
 * Base adapter for OptListView; picker positions are one higher than these indexes.
 */
package com.dratatix.ztv.modules.player.views.widget;

import android.widget.BaseAdapter;

public abstract class OptListAdapter extends BaseAdapter {

    /**
     * The index OptListView last selected; -1 until it sets one.
     */
    protected int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public abstract OptItemInfo getItemInfo();

	public abstract boolean isSelectable(int position);
	
	public abstract Object getValue(int position);

}
