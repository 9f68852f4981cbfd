/*
 * A ListView for D-pad use. Up and down move one selectable row at a time with a short smooth
 * scroll to a target row placed at topOffset. Positions 0 and getCount()-1 are never targets, and
 * list position p is adapter index p-1. During a scroll, pendingPosition and the scrolling flag
 * let repeated presses build on the pending target. resetRunnable settles on the target 200 ms
 * after the last press. In touch mode it tracks its own selected position and marks that row
 * through FunctionItemBaseView.setSelectedDirect.
 */
package com.dratatix.ztv.modules.player.views.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class PickerListView extends ListView {

    /**
     * Pixel offset from the top at which every selection path places the chosen row.
     */
    public int  topOffset;

    /**
     * Target row of the current key scroll; -1 after an idle press that found no valid row.
     */
    public int pendingPosition = 0;
    /**
     * True from the first animated move until resetRunnable runs.
     */
    public boolean scrolling = false;
    private int selectedPosition = -1;
    /**
     * Places the target row exactly at topOffset through the override below, which also records it
     * as selected, then ends the scroll phase.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            setSelectionFromTop(pendingPosition, topOffset);
            scrolling = false;
        }
    };

    public PickerListView(Context context) {
        super(context);
    }

    public PickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    /**
     * The list's adapter may be a header/footer wrapper, so the real one is taken out first. No
     * adapter means false; any adapter other than OptListAdapter means true.
     */
    public final boolean isPositionSelectable(int position) {

        ListAdapter adapter = getAdapter();

        if (adapter == null)
            return false;

        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }

        if (adapter instanceof OptListAdapter) {
            return ((OptListAdapter) adapter).isSelectable(position - 1);
        }

        return true;

    }


    /**
     * ListView keeps no selection in touch mode, so the child for the recorded position is
     * returned, or null if that row is off screen.
     */
    @Override
    public View getSelectedView() {
        if (isInTouchMode()) {
            final int selectedPosition = this.selectedPosition;
            final int firstPosition    = getFirstVisiblePosition();
            final int count            = getCount();
            if (count > 0 && selectedPosition >= 0) {
                if (selectedPosition- firstPosition >= 0 && selectedPosition- firstPosition < getChildCount()) {
                    return getChildAt(selectedPosition-firstPosition);
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        return super.getSelectedView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Example: selection at 3, down pressed twice within 200 ms gives targets 4 then 5, since the
     * second press counts from pendingPosition. An unselectable next row blocks the move. During a
     * scroll the old target is kept and its timer restarted; when idle nothing moves. Up and down
     * are always consumed, even at the edges.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        int curPosition = getSelectedItemPosition();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            int nextPosition;

            if (scrolling) {
                removeCallbacks(resetRunnable);
                nextPosition = pendingPosition+1;
            }
            else {
                pendingPosition = -1;
                nextPosition = curPosition + 1;
            }

            // getCount()-2 is the last row a down press may reach.
            if (nextPosition <= getCount()-2 && isPositionSelectable(nextPosition)) {
                pendingPosition = nextPosition;
            }

            if (pendingPosition >= 0) {
                scrolling = true;
                postDelayed(resetRunnable, 200);
                // The offset-aware smooth scroll needs Honeycomb; older systems scroll without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    smoothScrollToPositionFromTop(pendingPosition, topOffset, 100);
                else
                    smoothScrollToPosition(pendingPosition);
            }

            return true;
        }

        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            int nextPosition;

            if (scrolling) {
                removeCallbacks(resetRunnable);
                nextPosition = pendingPosition - 1;
            }
            else {
                pendingPosition = -1;
                nextPosition = curPosition - 1;
            }

            // Position 0 is never a target for an up press.
            if (nextPosition > 0 && isPositionSelectable(nextPosition)) {
                pendingPosition = nextPosition;
            }

            if (pendingPosition >= 0) {
                scrolling = true;
                postDelayed(resetRunnable, 200);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    smoothScrollToPositionFromTop(pendingPosition, topOffset, 100);
                }
                else {
                    smoothScrollToPosition(pendingPosition);
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans forward from the given position to the first selectable row and places it at
     * topOffset; if none is found, nothing changes.
     */
    @Override
    public void setSelection(int position) {

        while (position <= getCount())  {

            if (isPositionSelectable(position)) {
                setSelectionFromTop(position, topOffset);
                break;
            }

            position++;

        }
    }

    /**
     * The position is recorded for getSelectedView. In touch mode every visible row is cleared and
     * then only the recorded one is marked, through setSelectedDirect because the row's own
     * setSelected ignores touch mode.
     */
    @Override
    public void setSelectionFromTop(int position, int y) {

        super.setSelectionFromTop(position, y);
        selectedPosition = position;

        // In touch mode, mark only the selected item view as selected
        if (isInTouchMode()) {
        	for (int i = 0; i < getChildCount(); i++)
        	{
        		View v = getChildAt(i);
        		if (v != null && v instanceof FunctionItemBaseView) {
        			((FunctionItemBaseView) v).setSelectedDirect(false);
        		}
        	}

            View v = getSelectedView();
            if (v != null && v instanceof FunctionItemBaseView) {
                ((FunctionItemBaseView) v).setSelectedDirect(true);
            }

        }



    }
}
