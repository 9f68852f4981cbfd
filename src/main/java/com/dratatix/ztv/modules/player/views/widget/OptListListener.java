/*
 * Callbacks that OptListView raises for keys, clicks and settled selections.
 */
package com.dratatix.ztv.modules.player.views.widget;

public interface OptListListener {
    public void onRightPressed(OptListView listView);
    public void onLeftPressed(OptListView listView);

    public void onItemClicked(OptListView listView);
    public void onConfirm(OptListView listView);

    public void onSelectionSettled(OptListView listView);
	
	/**
	 * Its result sets the next arrow's visibility.
	 */
	public boolean shouldShowNext(OptListAdapter adapter, int position);

}
