/*
 * Keeps one list item's view together with the position and item last given by setItem, and
 * forwards click, long-press and focus events from that view to listeners along with that position
 * and item. The listeners read the fields only when an event fires, so each event reports whatever
 * setItem stored most recently. Child views are found by id and cached, and the setText helpers
 * build on that cache.
 */
package com.dratatix.ztv.common;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dratatix.ztv.listeners.DebouncedClickListener;
import com.dratatix.ztv.listeners.ItemListener;
import com.dratatix.ztv.listeners.OnItemClickListener;
import com.dratatix.ztv.listeners.OnItemFocusChangeListener;
import com.dratatix.ztv.listeners.OnItemLongClickListener;

public class BaseViewHolder<W> extends RecyclerView.ViewHolder {

    /** 对 View 点击做防抖处理 */

    public boolean detachable;
    /**
     * A child view is cached here after its first lookup; a null lookup result is stored as null
     * and so is searched for again on the next call.
     */
    private final SparseArrayCompat<View> views = new SparseArrayCompat<>();
    public  View itemView;


    private ItemListener    listener;
    protected W             item;
    protected int           position;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Tags the view with its own holder, so code that holds only the view can reach the
        // holder; the adapter's recycle log prints this tag.
        this.itemView.setTag(this);
        initViews();
    }

    public void initViews() {}

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null listener changes nothing, so click and touch handlers set earlier stay in place.
     */
    public void setOnItemClickListener(final OnItemClickListener<W> listener) {
        if (listener != null) {

            this.itemView
                .setOnClickListener(new DebouncedClickListener() {
                    @Override public void onDebouncedClick(View v) {
                        // The position and item are read when the click passes the debounce, not
                        // when the listener was set.
                        listener.onItemClick(v, position, item);
                    }
                });
            // Returning false keeps normal touch handling. Its own click on release usually falls
            // inside the 1000 ms window and is dropped. As that click, this one needs the press
            // still on the item (not dragged off it) and not turned into a long press.
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    // For example, with a 500 ms long-press timeout on a long-clickable item, a
                    // release 600 ms after the press counts as a long press and does not click.
                    if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()
                            && !(v.isLongClickable() && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout())) {
                        v.performClick();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * A null listener leaves any earlier long-click handler in place; the listener's return value
     * tells the view whether the long press was handled.
     */
    public void setOnItemLongClickListener(final OnItemLongClickListener<W> listener) {
        if (listener != null) {
            this.itemView
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return listener.onItemLongClick(v, position, item);
                    }
                });
        }
    }

    /**
     * As with clicks, a null listener keeps the earlier focus handler.
     */
    public void setOnItemFocusChangeListener(final OnItemFocusChangeListener<W> listener) {
        if (listener != null) {
            this.itemView
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        listener.onItemFocusChange(v, position, item, hasFocus);
                    }
                });
        }
    }

    /**
     * 通过 viewId 获取 view
     *
     * @param resId viewId
     */
    @SuppressWarnings("unchecked") public <T extends View> T getView(int resId) {
        View v = views.get(resId);
        // The lookup runs only on a cache miss and only while the holder has a view.
        if ((v == null) && itemView != null) {
            v = itemView.findViewById(resId);
            views.put(resId, v);
        }
        // The cast is not checked here, so asking for the wrong view type fails where the caller
        // assigns the result.
        return (T) v;
    }

    /**
     *
     * @param position position
     * @param item 数据
     */
    public void setItem(int position, W item) {
        this.item = item;
        this.position = position;
    }


    public TextView getTextView(int resId) {
        return this.getView(resId);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        // Null text clears the view instead of being passed through.
        text = (text == null) ? "" : text;
        TextView textView = this.getTextView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    /**
     * resId is a string resource id, not a number to display.
     */
    public BaseViewHolder setText(int viewId, int resId) {
        TextView textView = this.getTextView(viewId);
        if (textView != null) {
            textView.setText(resId);
        }
        return this;
    }

}
