/*
 * A RecyclerView for directional focus navigation. It stores the adapter position of the last
 * focused child. When focus comes back from outside, that child is offered as the only focusable
 * view, so focus returns to where it left. focusSearch can keep focus inside the list on each
 * axis, or report focus leaving to OnFocusLostListener. scrollToItem scrolls toward a position;
 * when the target lies past the laid-out children, the scroll listener finishes the job once
 * scrolling goes idle, if autoSmoothMove is on. setStopLayout lets callers suppress requestLayout
 * while they change children.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BaseRecyclerView extends RecyclerView {

    /**
     * Makes attachScrollListener add the listener only once, however often it is called.
     */
    private boolean initialized;
    private int anchorOffset = 0;
    protected boolean autoFocusHighlight = true;
    protected boolean autoSmoothMove = false;
    private boolean canFocusOutVertical = true;
    private boolean canFocusOutHorizontal = true;
    /**
     * When false, requestChildFocus and addFocusables behave as a plain RecyclerView does, and
     * lastFocusPosition stops updating.
     */
    private boolean saveFocusAllowed;
    /**
     * This can become NO_POSITION (-1) when the child has no adapter position. The >= 0 check in
     * addFocusables then skips it.
     */
    private int lastFocusPosition = 0;
    private OnFocusLostListener focusLostListener;
    private OnChildFocusListener childFocusListener;

    public interface OnFocusLostListener {
        public void onFocusLost(View focusedView, int direction);
    }

    public interface OnChildFocusListener {
        public void onChildFocused(View focused, View oldFocused);
    }

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        initialized = false;
        saveFocusAllowed = true;
        // The list itself takes focus only when none of its children want it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        setHasFixedSize(true);
        setChildrenDrawingOrderEnabled(false);
        setWillNotDraw(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        attachScrollListener();
    }

    /**
     * While true, requestLayout calls are dropped. MenuButtonLayout sets it around its title
     * resize.
     */
    private boolean stopLayout = false;

    public void setStopLayout(boolean stopLayout) {
        this.stopLayout = stopLayout;
    }
    public void setCanFocusOutVertical(boolean canFocusOutVertical) {
        this.canFocusOutVertical = canFocusOutVertical;
    }

    public void setCanFocusOutHorizontal(boolean canFocusOutHorizontal) {
        this.canFocusOutHorizontal = canFocusOutHorizontal;
    }
    public void setAllowSaveFocus(boolean saveFocusAllowed) {
        this.saveFocusAllowed = saveFocusAllowed;
    }

    @Override
    public void setLayoutFrozen(boolean frozen) {
        super.setLayoutFrozen(frozen);
    }

    @Override
    public void requestLayout() {
        if(!stopLayout) {
            super.requestLayout();
        }
    }

    public void attachScrollListener() {
        if (!initialized) {
            addOnScrollListener(scrollListener);
            initialized = true;
        }
    }

    public void setAutoSmoothMove(boolean autoSmoothMove) {
        this.autoSmoothMove = autoSmoothMove;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // finish a scroll to an item that was not laid out yet
            if (newState == SCROLL_STATE_IDLE) {
                // Second pass of scrollToItem. After the smooth scroll toward an item past the
                // last child stops, the scroll runs again and usually finds the item laid out. The
                // flag is cleared first so that scrollToItem can set it again if the item is still
                // beyond the last child.
                if (pendingScroll && autoSmoothMove) {
                    pendingScroll = false;
                    scrollToItem(pendingPosition);
                }
            }
        }
    };

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);
        // With no current focus there is nothing to hold or report, so the plain result is
        // returned.
        if (focused == null) {
            return view;
        }
        // Axis flags apply only when the found view fails the findContainingItemView(view) check: a blocked axis
        // returns the current view, otherwise focusLostListener is notified.
        if (view != null && findContainingItemView(view) == null) {

            // A null result from findContainingItemView means the found view is outside this
            // list's items, so focus is leaving. For example, a FOCUS_DOWN search from the bottom
            // row with canFocusOutVertical false returns focused and keeps focus where it is.
            if (!canFocusOutVertical && (direction == FOCUS_DOWN || direction == FOCUS_UP)) {
                return focused;
            }
            if (!canFocusOutHorizontal && (direction == FOCUS_LEFT || direction == FOCUS_RIGHT)) {
                return focused;
            }
            // 焦点移出当前RecyclerView
            if (focusLostListener != null) {
                // Called before the outside view takes focus, with the view that is about to lose
                // it.
                focusLostListener.onFocusLost(focused, direction);
            }
        }
        return view;
    }

    public void setFocusLostListener(OnFocusLostListener onFocusLostListener) {
        this.focusLostListener = onFocusLostListener;
    }
    public void setChildFocusListener(OnChildFocusListener listener) {
        this.childFocusListener = listener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // With saving off, there is no listener call and no position tracking.
        if (!saveFocusAllowed) {
            super.requestChildFocus(child, focused);
            return;
        }
        // hasFocus() is still false here only when focus enters from outside the list, so the
        // listener fires on entry and not on moves between children.
        if (!hasFocus()) {
            if (childFocusListener != null) {
                childFocusListener.onChildFocused(child, focused);
            }
        }
        super.requestChildFocus(child, focused);
        // child is the direct item view, as getChildViewHolder requires.
        lastFocusPosition = getChildViewHolder(child).getAdapterPosition();
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!saveFocusAllowed) {
            super.addFocusables(views, direction, focusableMode);
            return;
        }
        if(getLayoutManager() == null){
            super.addFocusables(views, direction, focusableMode);
            return;
        }

        // On entry from outside, only the remembered item is offered. For example, after focus
        // left at position 7, re-entering lands on item 7 if it is laid out and focusable;
        // otherwise the normal candidates are offered.
        if (!hasFocus() && lastFocusPosition >= 0) {
            View view = getLayoutManager().findViewByPosition(lastFocusPosition);
            if (view != null) {
                if (view.isFocusable()) {
                    views.add(view);
                    return;
                } else {
                    super.addFocusables(views, direction, focusableMode);
                    return;
                }
            } else {
                super.addFocusables(views, direction, focusableMode);
                return;
            }
        }
        super.addFocusables(views, direction, focusableMode);
    }

    public void setAutoFocusHighlight(boolean autoFocusHighlight) {
        this.autoFocusHighlight = autoFocusHighlight;
    }

    /**
     * Above the first child, it smooth-scrolls straight to the position. Beyond the last child, it
     * smooth-scrolls and records a pending second pass. Within the children, it scrolls by the
     * item's top minus the top padding. For example, with first child 10, position 13, child top
     * 300 and padding 20, it calls smoothScrollBy(0, 280). The in-range case scrolls vertically
     * only.
     */
    public void scrollToItem(int position) {
        int firstPosition = getChildLayoutPosition(getChildAt(0));
        int lastPosition = getChildLayoutPosition(getChildAt(getChildCount() - 1));

        if (position < firstPosition) {
            smoothScrollToPosition(position);
        } else if (position > lastPosition) {
            smoothScrollToPosition(position);
            pendingScroll = true;
            pendingPosition = position;
        } else {
            int index = position - firstPosition;
            if (index >= 0 && index < getChildCount()) {
                View child = getChildAt(index);
                int childTop = child.getTop();
                int paddingTop = getPaddingTop();
                int offset = childTop - paddingTop;
                smoothScrollBy(0, offset);
            }
        }
    }

    private boolean pendingScroll;
    private int pendingPosition;

    /**
     * Needs a LinearLayoutManager. It acts only when scrolling is idle and the position lies
     * strictly between the first and last visible positions. The item's centre minus the list's
     * centre is the scroll distance. For example, in a vertical list 1000 px tall with the item
     * spanning 600 to 800, 700 - 500 gives smoothScrollBy(0, 200).
     */
    public void centerOnItem(int position) {
        if (getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int dir = (firstVisible < position) ? 1 : -1;

        int childCenter = (lastVisible - firstVisible) / 2;

        int currentCenter;
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            currentCenter = getMeasuredWidth() / 2;
        } else {
            currentCenter = getMeasuredHeight() / 2;
        }

        boolean positionVisible = position > firstVisible && position < lastVisible;
        if (positionVisible) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                // The item's middle is moved to the list's middle.
                if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    smoothScrollBy(((view.getLeft() + view.getRight()) / 2 - currentCenter) * dir, 0);
                } else {
                    smoothScrollBy(0, ((view.getTop() + view.getBottom()) / 2 - currentCenter) * dir);
                }
            }
        }
    }

}
