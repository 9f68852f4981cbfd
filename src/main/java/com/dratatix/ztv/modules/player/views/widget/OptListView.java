/*
 * Wraps a PickerListView found in the inflated layout and turns its selection, scroll, click and
 * key events into OptListListener callbacks. Picker positions are one higher than adapter indexes,
 * and the first and last picker rows are never chosen. selectedIndex holds the current adapter
 * index, and notifyRunnable reports it through onSelectionSettled after a short delay. Each repost
 * first removes the earlier one, so a quick run of changes produces one report. Nearly every
 * method does nothing or returns a default until onFinishInflate has found the picker.
 */
package com.dratatix.ztv.modules.player.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatix.ztv.R;

public class OptListView extends RelativeLayout
    implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnKeyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private PickerListView picker;
	/**
	 * Public and may be null; every callback path checks it first.
	 */
	public  OptListListener listener;

	private TextView   titleView;
	private ImageView  nextImage;
	private View       selectedImage;
	private TextView   emptyText;
	private View       bgLine;
	private View       bgContainer;
	private OptListAdapter  adapter;
	private OptListType     category;
	/**
	 * Heights measured when a touch scroll stops and used to work out which row lies at the top.
	 */
	private int        headerHeight;
	private int        itemHeight;

	/**
	 * Adapter index, kept at zero or above.
	 */
	private int selectedIndex = 0;
	/**
	 * Index remembered when the picker loses focus; -1 means nothing is waiting to be restored.
	 */
	private int pendingSelection = -1;
	private boolean selectionChanged = false;
    private boolean autoSelect = true;

	public OptListView(Context context) {
		super(context);
	}

	public OptListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final ImageView getNextImageView() {
		return nextImage;
	}

	/**
	 * Adapter index 0 is picker position 1, and negative input becomes 0. Example:
	 * setSelection(-3) selects picker position 1. The adapter is set on the picker again before
	 * selecting. The settle report is posted after 10 ms even when there is no adapter.
	 */
	public final void setSelection(int position) {
		if (picker == null) {
			return;
		}
		selectedIndex = position;
		pendingSelection = -1;

        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        if (adapter != null) {
            picker.setAdapter(adapter);
            picker.setSelection(selectedIndex+1);
            adapter.setSelectedPosition(selectedIndex);
        }

        removeCallbacks(notifyRunnable);
        postDelayed(notifyRunnable, 10);
	}

	/**
	 * If this runs before inflation finishes, the picker only gets the adapter on a later
	 * setSelection or Settings refocus.
	 */
	public final void setAdapter(OptListAdapter adapter) {
	    this.adapter = adapter;
	    if (picker != null)
	        picker.setAdapter(adapter);

	}

	/**
	 * A null title leaves the old text in place; a non-null one also shows the background line.
	 */
	public final void setMenuTitle(String title) {

		if (titleView == null || title == null)
			return;

		titleView.setText(title);
		if (bgLine != null)
		    bgLine.setVisibility(VISIBLE);

	}

	public final void setCategory(OptListType category) {
	    this.category = category;
	}

	public final OptListType getCategory() {
	    return category;
	}

	public final OptListAdapter getAdapter() {
	    return adapter;
	}
	
	public final Object getData() {
	    return adapter == null ? null : adapter.getItemInfo();
	}

	/**
	 * In touch mode the picker has no selection of its own, so the tracked index is returned;
	 * otherwise the picker's position minus one.
	 */
	public final int getSelected() {

		if (isInTouchMode()) {
			return selectedIndex;
		}
		else {
            return picker == null ? 0 : picker.getSelectedItemPosition()-1;
		}

	}


	public final Object getSelectedItem() {

	    if (isInTouchMode()) {
	        return adapter == null ? null : adapter.getItem(selectedIndex);
	    }
	    else {
	        return picker == null ? null : picker.getSelectedItem();
	    }

	}

	/**
	 * Both branches go through adapter.getValue with an adapter index.
	 */
	public final Object getSelectedItemValue() {
	    if (isInTouchMode()) {
	        if (adapter == null)
	            return null;
	        else
	            return adapter.getValue(selectedIndex);
	    }
	    else {
	        if (picker == null)
	            return null;
	        else
	            return adapter.getValue(getSelected());
	    }
	}


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

	/**
	 * In the layout editor it returns early, so every child field stays null and the methods
	 * guarded by null checks do nothing.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

        if (isInEditMode()) 
            return;

		picker = findViewById(R.id.OptListView);
		picker.setOnFocusChangeListener(this);
		picker.setOnItemSelectedListener(this);
		picker.setOnKeyListener(this);
		picker.setOnItemClickListener(this);
		picker.setOnScrollListener(this);
		// The picker takes focus straight after inflation so D-pad keys reach it.
		picker.requestFocus();

		titleView     =             findViewById(R.id.OptListTitleTextView);
		selectedImage =             findViewById(R.id.OptListSelectedImage);
		nextImage     =             findViewById(R.id.NextImageView);
        emptyText     =             findViewById(R.id.EmptyTextView);
        bgLine        =             findViewById(R.id.OptListBgLine);
        bgContainer   =             findViewById(R.id.OptListBgContianer);


	}

	/**
	 * Registered on the picker. Losing focus remembers the index; for Settings only, regaining
	 * focus restores it the same way setSelection does, with the adapter's position set before the
	 * picker's.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    if (!hasFocus) {
	        pendingSelection = selectedIndex;
	    }
	    else if (category == OptListType.Settings && pendingSelection != -1) {
	        selectedIndex = pendingSelection;
	        pendingSelection = -1;
	        if (selectedIndex < 0) {
	            selectedIndex = 0;
	        }
	        if (adapter != null) {
	            picker.setAdapter(adapter);
	            adapter.setSelectedPosition(selectedIndex);
	            picker.setSelection(selectedIndex+1);
	        }

	        removeCallbacks(notifyRunnable);
	        postDelayed(notifyRunnable, 10);
	    }

		// The selection marker is shown only while the picker has focus.
		if (selectedImage != null) {
			selectedImage.setVisibility(hasFocus ? VISIBLE : GONE);
		}

	}

	/**
	 * The listener hears of the click before the selection moves. The picker then jumps forward to
	 * the nearest selectable row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

	    if (picker == null || listener == null)
	        return;

        listener.onItemClicked(this);

        picker.setSelection(position);

        // In touch mode ListView does not fire item selection, so the selection logic is run by
        // hand.
        if (isInTouchMode()) {
            onItemSelected(parent, view, position, id);
        }

        // For these kinds a click also confirms; posting it 10 ms later lets the selection changes
        // above land first.
        if (category == OptListType.LiveChannel || category == OptListType.LiveChannelOpts || category == OptListType.SettingOpts)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onConfirm(OptListView.this);
                }
            }, 10);


	}

	/**
	 * One shared instance, so removeCallbacks can cancel an earlier post. Anything the listener
	 * throws, including NoClassDefFoundError, is printed and not passed on.
	 */
	final private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
		    if (listener != null) {
    			try {
                    listener.onSelectionSettled(OptListView.this);
                }
                catch (NoClassDefFoundError | Exception e) {
                    e.printStackTrace();
                }
		    }
		}
	};

	/**
	 * Position is a picker position. Position 0 and position 1 both map to index 0. Only a changed
	 * index posts a report. With keys the delay is 300 ms, so three down presses 100 ms apart give
	 * one onSelectionSettled 300 ms after the last press.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (selectedIndex != position-1) {
            selectedIndex = position-1;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }

            if (adapter != null) {
                adapter.setSelectedPosition(selectedIndex);
            }

            removeCallbacks(notifyRunnable);
            postDelayed(notifyRunnable, isInTouchMode() ? 10 : 300);
        }

        // The next arrow is refreshed on every call, even when the index has not changed.
        if (nextImage != null && listener != null) {
            nextImage.setVisibility(listener.shouldShowNext(adapter, selectedIndex) ? VISIBLE : INVISIBLE);
        }
	}

	@Override
	public void onNothingSelected(AdapterView view) {
	}


	/**
	 * Both key down and key up are consumed for these four keys, but only key up acts. Up and down
	 * return false, so they fall through to PickerListView.onKeyDown.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
	        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
	        keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
	        keyCode == KeyEvent.KEYCODE_ENTER) {

		    if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
    			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    			    // Cancels any pending settle report so it does not fire after leaving the
    			    // list.
    			    removeCallbacks(notifyRunnable);
    				listener.onLeftPressed(this);
    			}
    			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    removeCallbacks(notifyRunnable);
    			    listener.onRightPressed(this);
    			}
    			else {
    			    listener.onConfirm(this);
    			}
    		}

    		return true;
	    }

		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

    /**
     * When a touch scroll stops, the list snaps to the row nearest the top.
     */
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isInTouchMode()) {
	        if (view != null && view.getChildCount() > 0 && picker != null) {
	            int firstVisibleItem = view.getFirstVisiblePosition();
	            int top      = view.getChildAt(0).getTop();
	            // Heights as laid out: the leading row while it is in view, else an item row.
	            if (firstVisibleItem == 0) headerHeight = view.getChildAt(0).getHeight();
	            itemHeight = view.getChildAt(firstVisibleItem == 0 && view.getChildCount() > 1 ? 1 : 0).getHeight();
	            // Pixels scrolled past the start of the list. Example: header 40, item 60, first
	            // visible position 3, top -25 gives 40 + 2*60 + 25 = 185.
	            int distance = (firstVisibleItem == 0 ? 0 : headerHeight+(firstVisibleItem-1)*itemHeight) - top;
	            int position = 1;

	            if (distance > 0) {
	                // Rounds to the nearest row: 185/60 = 3 with a remainder of 5, which is under
	                // 30, so the position is 4.
	                position += distance/itemHeight;
	                if ((distance%itemHeight) >= (itemHeight/2))
	                    position++;
	            }

	            // Keeps the result between 1 and count-2, away from the first and last rows.
	            if (position <= 0) {
	                position = 1;
	            }
	            else if (position >= picker.getCount()-1) {
	                position = picker.getCount()-2;
	            }

	            // Looks forward for a selectable row first, then falls back to searching backward
	            // if none is found.
	            while (!picker.isPositionSelectable(position) && position < picker.getCount()-2) {
	                position++;
	            }

	            while (!picker.isPositionSelectable(position) && position > 1) {
	                position--;
	            }

                // The snap happens only while a listener is set.
                if (listener != null) {
                    picker.setSelection(position);
                    if (isInTouchMode()) {
	                    onItemSelected(null, null, position, 0);
	                }
	            }
	        }

	    }

	}

}
