/*
 * Titled vertical list of ItemBean rows for D-pad navigation that can slide in and out. setItems
 * runs initAdapter, which builds the layout manager, the row decoration, the adapter and its focus
 * and click listeners. The setters that replace items use the adapter, and the focus methods
 * return early while it is null. Three positions are tracked: the adapter's focused row,
 * lastFocusedPosition and selectedPosition; focusSelectedItem and prepareDefaultFocus pick the row
 * to focus from them in that order. show and hide toggle the container with an optional slide
 * animation. The animating flag blocks overlapping transitions, and after a hide the arrow strip
 * can appear and be clicked to show the list again.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.utils.ScreenUtil;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.BaseRecyclerAdapter;
import com.dratatix.ztv.common.BaseViewHolder;
import com.dratatix.ztv.common.FixLinearLayoutManager;
import com.dratatix.ztv.listeners.OnItemClickListener;
import com.dratatix.ztv.listeners.OnItemFocusChangeListener;
import com.dratatix.ztv.utils.AnimationHelper;
import com.dratatix.ztv.utils.ResourceUtils;

import java.util.ArrayList;

public class OptListView extends BaseLinearLayout {

    private TextView titleView;

    private ImageView arrowImage;

    private ActionCallback callbackListener;

    private BaseRecyclerView recyclerView;

    private BaseRecyclerAdapter<ItemBean> adapter;

    private FixLinearLayoutManager layoutManager;

    private LinearLayout container;

    private FrameLayout arrowContainer;

    /**
     * Animation types for AnimationHelper.createSlideAnimation; when it returns null, show/hide
     * switch visibility at once. Durations are in milliseconds.
     */
    private int showAnimType = -1, hideAnimType = -1;
    private long showDuration = 500, hideDuration = 500;

    /**
     * When true, focused rows use scrollToItem, the selected row schedules a scroll when bound,
     * and setNeedAutoMoveMiddle adds a large top padding.
     */
    private boolean autoMoveMiddle = false;
    /**
     * 1 shows a left arrow and 2 a right arrow after a hide; other values leave the arrow strip as
     * it was.
     */
    private int arrowType = 0;
    /**
     * Container width in dp, applied through setWidth; initAttrs reapplies it only when positive.
     */
    private int width = -1;

    /**
     * selectedPosition is the clicked or explicitly set row, -1 meaning none. lastFocusedPosition
     * is the last row that gained focus; it starts at 0 and is reset to -1 whenever the items are
     * replaced.
     */
    private int selectedPosition;
    private int lastFocusedPosition;
    /**
     * True from an animation's start to its end; show and hide return early while it is set.
     */
    private boolean animating;

    private Animation.AnimationListener animationListener;

    public OptListView(Context context) {
        super(context);
    }

    public OptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OptListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates getViewRes() into this view and looks up its children. That layout must hold these
     * ids, or the fields stay null and later calls fail.
     */
    @Override
    public void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        super.initAttrs(context, attrs, defStyle);
        inflate(context, getViewRes(), this);

        recyclerView = (BaseRecyclerView) findViewById(R.id.rvView);
        titleView = (TextView) findViewById(R.id.titleTextView);
        arrowContainer = (FrameLayout) findViewById(R.id.rightArrow);
        arrowImage = (ImageView) findViewById(R.id.rightArrowImage);
        container = (LinearLayout) findViewById(R.id.optMain);

        if (width > 0) {
            setWidth(width);
        }

        arrowContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    /**
     * Starts with no selected row and with automatic centring off.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        autoMoveMiddle = false;
        selectedPosition = -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A list attached again gets back the adapter its detach took away, so its rows show.
        if (recyclerView != null && adapter != null && recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Releases the adapter and the view pool while detached. onAttachedToWindow puts back only the
     * adapter, not the pool passed to setItems.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setRecycledViewPool(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 处理按键事件
     *
     * @param event 按键事件
     * @return 是否消费该事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only while the parent is shown, the first press of left or right is consumed and handed
        // to the callback; repeats and key ups go to normal dispatch. setCallbackListener must
        // have been called before such keys arrive.
        if (((View) getParent()).isShown()) {
            int keyCode = event.getKeyCode();
            boolean isDown = (event.getAction() == KeyEvent.ACTION_DOWN);
            boolean firstDown = event.getRepeatCount() == 0;

            if (firstDown && isDown
                    && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    callbackListener.onArrowLeft(this);
                    return true;
                }
                callbackListener.onArrowRight(this);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves only the adapter's focused row, leaving selectedPosition as it is; does nothing before
     * setItems.
     */
    public void setSelectPosition(int position) {
        if (adapter != null) {
            adapter.setFocusedPosition(position);
        }
    }

    /**
     * The row state is set now, and focus moves one second later.
     */
    public void setCurrentFocus(final int pos) {
        setSelectPosition(pos);// 设置item的状态

        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusSelectedItem();
            }
        }, 1000);
    }

    /**
     * Target order: the adapter's focused row, then lastFocusedPosition, then selectedPosition,
     * then row 0. For example, with no focused row and lastFocusedPosition 3, row 3 is used; with
     * all three at -1, row 0 is used.
     */
    public void focusSelectedItem() {
        if (layoutManager == null || adapter == null) {
            return;
        }
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        int selectedPosition = adapter.getFocusedPosition();
        if (selectedPosition == -1) {
            if (lastFocusedPosition != -1) {
                selectedPosition = lastFocusedPosition;
            } else {
                if (this.selectedPosition != -1) {
                    selectedPosition = this.selectedPosition;
                } else {
                    selectedPosition = 0;
                }
            }
        }
        // findViewByPosition can return null even for a position in range. The fallback is the
        // first visible row, then the RecyclerView itself.
        if (selectedPosition >= firstVisible && selectedPosition <= lastVisible) {
            View view = layoutManager.findViewByPosition(selectedPosition);
            if (view == null) {
                view = layoutManager.findViewByPosition(firstVisible);
            }
            if (view != null) {
                view.requestFocus();
            } else {
                recyclerView.requestFocus();
            }
        } else {// 选中的item不可见
            // The target is scrolled into view first and looked up 200 ms later, once the list has
            // laid out. The firstVisible fallback still refers to the rows visible before the
            // scroll.
            recyclerView.scrollToPosition(selectedPosition);
            final int position = selectedPosition;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = layoutManager.findViewByPosition(position);
                    if (view == null) {
                        view = layoutManager.findViewByPosition(firstVisible);
                    }
                    if (view != null) {
                        view.requestFocus();
                    } else {
                        recyclerView.requestFocus();
                    }
                }
            }, 200);
        }
    }

    /**
     * Filled by prepareDefaultFocus and given focus when the show animation ends.
     */
    private View defaultFocusView;

    /**
     * Same choice of row as focusSelectedItem, but it stores the view instead of focusing it, and
     * skips the selectedPosition step, going straight to row 0. An off-screen target is stored
     * only after 200 ms, so a show animation that ends sooner finds null and focuses nothing.
     */
    public void prepareDefaultFocus() {
        if (layoutManager == null || adapter == null) {
            return;
        }
        defaultFocusView = null;
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        int selectedPosition = adapter.getFocusedPosition();
        if (selectedPosition == -1) {
            if (lastFocusedPosition != -1) {
                selectedPosition = lastFocusedPosition;
            } else {
                selectedPosition = 0;
            }
        }
        if (selectedPosition >= firstVisible && selectedPosition <= lastVisible) {
            View view = layoutManager.findViewByPosition(selectedPosition);
            if (view == null) {
                view = layoutManager.findViewByPosition(firstVisible);
            }
            if (view != null) {
                defaultFocusView = view;
            } else {
                defaultFocusView = recyclerView;
            }
        } else {// 选中的item不可见
            recyclerView.scrollToPosition(selectedPosition);
            final int position = selectedPosition;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = layoutManager.findViewByPosition(position);
                    if (view == null) {
                        view = layoutManager.findViewByPosition(firstVisible);
                    }
                    if (view != null) {
                        defaultFocusView = view;
                    } else {
                        defaultFocusView = recyclerView;
                    }
                }
            }, 200);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * width is in dp and converted to pixels. container must exist, so this works only after
     * initAttrs.
     */
    public void setWidth(int width) {
        this.width = width;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ResourceUtils.dpToPx(width);
        container.setLayoutParams(params);
    }

    /**
     * 初始化
     *
     * @param items           Collection of data set.
     * @param recycledViewPool RecycledViewPool
     * @param layoutRes        Layout of a row.
     */
    public void setItems(ArrayList<ItemBean> items, RecyclerView.RecycledViewPool recycledViewPool,
                         int layoutRes) {
        initAdapter(items, recycledViewPool, layoutRes);
    }

    /**
     * 选中并更新Items
     */
    public void setItemsAndSelect(final ArrayList<ItemBean> items, int selectPosition) {
        // Resetting lastFocusedPosition makes focus fall back to the new selection rather than a
        // row from the old data. setItems must run first, since it creates the adapter.
        selectedPosition = selectPosition;
        adapter.setItems(items, true);
        lastFocusedPosition = -1;
    }

    public void setItemsWithPosition(final ArrayList<ItemBean> items, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        adapter.replaceItems(items, selectedPosition);
        lastFocusedPosition = -1;
    }

    /**
     * Shared with scrollRunnable; a newer request overwrites an older one.
     */
    private int scrollTargetPosition = 0;

    /**
     * Debounces scrolls: each call cancels the pending one. Three calls 100 ms apart with delay
     * 500 give one scroll, to the last position, 500 ms after the last call.
     */
    public void scrollToPosition(int position, int delay) {
        scrollTargetPosition = position;
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, delay);
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                recyclerView.scrollToItem(scrollTargetPosition);
            }
        }
    };

    private void initAdapter(final ArrayList<ItemBean> dataList,
                             RecyclerView.RecycledViewPool recycledViewPool, int layoutRes) {
        // An IndexOutOfBoundsException thrown during layout is printed and that layout pass is
        // abandoned, so the app does not crash.
        layoutManager = new FixLinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // 4 px on every side of each row, so neighbouring rows sit 8 px apart.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.set(4, 4, 4, 4);
            }
        };

        // Prefetching 20 rows and caching 30 off-screen views keep fast D-pad scrolling from
        // rebinding rows at every step.
        layoutManager.setInitialPrefetchItemCount(20);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setAllowSaveFocus(true);
        recyclerView.setItemViewCacheSize(30);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The pool comes from the caller and may be shared with other lists using the same row
        // layout.
        recyclerView.setRecycledViewPool(recycledViewPool);

        adapter = new BaseRecyclerAdapter<ItemBean>(dataList, layoutRes, null) {

            @Override
            protected void onBindItem(BaseViewHolder<ItemBean> holder, final ItemBean item,
                                      final int position) {
                // The last row gets a bottom margin equal to the list height minus its top
                // padding, so it can scroll up to the padding line. Example: height 1000, top
                // padding 440 gives 560; before the list is laid out, height is 0 and the margin
                // equals the padding. The cast relies on RecyclerView row params being
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                if (position == getItemCount() - 1) {
                    layoutParams.bottomMargin = Math.abs(OptListView.this.recyclerView.getHeight()
                            - OptListView.this.recyclerView.getPaddingTop());
                } else {
                    layoutParams.bottomMargin = 0;
                }
                holder.itemView.setLayoutParams(layoutParams);

                holder.setText(R.id.cardTitle, item.getName());
                holder.setText(R.id.cardSecondTitle, item.getSubtitle());

                // The highlight follows selectedPosition, so recycled views get the right state
                // when rebound. With autoMoveMiddle on, binding the selected row schedules a
                // debounced scroll to it after 500 ms.
                if (OptListView.this.selectedPosition != -1 && position == OptListView.this.selectedPosition) {
                    holder.itemView.setSelected(true);
                    if (OptListView.this.selectedPosition != -1 && OptListView.this.autoMoveMiddle) {
                        OptListView.this.scrollToPosition(position, 500);
                    }
                } else {
                    holder.itemView.setSelected(false);
                }
            }

        };
        adapter.setSelectable(true);

        adapter.setOnItemFocusChangeListener(new OnItemFocusChangeListener<ItemBean>() {
            @Override
            public void onItemFocusChange(View view, int position, ItemBean item,
                                          boolean hasFocus) {
                // Focus updates the adapter's focused row and lastFocusedPosition but never
                // selectedPosition, which only clicks and the setters change.
                if (hasFocus) {
                    // When autoMoveMiddle is off, the focused row is centred with centerOnItem;
                    // when it is on, scrollToItem is used instead.
                    if (autoMoveMiddle) {
                        recyclerView.scrollToItem(position);
                    } else {
                        recyclerView.centerOnItem(position);
                    }
                    if (callbackListener != null) {
                        callbackListener.onItemFocused(OptListView.this, view, item, position);
                    }
                    setSelectPosition(position);
                    lastFocusedPosition = position;
                } else {
                    if (callbackListener != null) {
                        callbackListener.onItemUnfocused(OptListView.this, view, item, position);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<ItemBean>() {
            @Override
            public void onItemClick(View view, int position, ItemBean item) {
                // Assumes each row's direct parent is the BaseRecyclerView.
                BaseRecyclerView recyclerView = (BaseRecyclerView) view.getParent();
                // Only an on-screen previous row needs clearing here; off-screen rows get their
                // state from onBindItem when rebound.
                if (selectedPosition != -1) {// 移除选中效果
                    View child = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (child != null) {
                        child.setSelected(false);
                    }
                }

                view.setSelected(true);
                selectedPosition = position;
                if (callbackListener != null) {
                    callbackListener.onItemClicked(OptListView.this, view, item, position);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public int getShowArrowType() {
        return arrowType;
    }

    public void setShowArrowType(int showArrowType) {
        this.arrowType = showArrowType;
    }

    /**
     * Top padding is half the screen height minus 100 px, e.g. 1080 gives 440. Turning the flag
     * off later leaves that padding in place.
     */
    public void setNeedAutoMoveMiddle(boolean autoMoveMiddle) {
        this.autoMoveMiddle = autoMoveMiddle;
        if (autoMoveMiddle) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    ScreenUtil.getScreenHeight() / 2 - 100,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
        }
    }

    public void setShowAnimation(int animType, long duration, Animation.AnimationListener animationListener) {
        this.showAnimType = animType;
        this.showDuration = duration;
        this.animationListener = animationListener;
    }

    public void setHideAnimation(int animType, long duration) {
        this.hideAnimType = animType;
        this.hideDuration = duration;
    }

    public View getDefaultFocusView() {
        return defaultFocusView;
    }

    public void show() {
        showWithAnimation(true);
    }

    /**
     * If the list is already showing, a focus request moves focus now and nothing else happens.
     * Without an animation, the container appears at once, the arrow strip hides and
     * defaultFocusView is not focused.
     */
    public void showWithAnimation(boolean requestFocus) {
        if (isShowing() && requestFocus) {
            focusSelectedItem();
        }
        if (isShowing() || animating) {
            return;
        }
        if (requestFocus) {
            prepareDefaultFocus();
        }
        container.setVisibility(VISIBLE);

        TranslateAnimation animation = AnimationHelper.getInstance().createSlideAnimation(showAnimType, true);
        if (animation == null) {
            arrowContainer.setVisibility(GONE);
            return; // 不动画
        }
        // Draws the sliding content below other content while the animation runs.
        animation.setZAdjustment(Animation.ZORDER_BOTTOM);
        animation.setDuration(showDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus moves only after animating is cleared and the arrow strip is hidden, and
                // before the caller's listener runs.
                clearAnimation();
                animating = false;
                arrowContainer.setVisibility(GONE);
                if (defaultFocusView != null) {
                    defaultFocusView.requestFocus();
                }

                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });

        // Any animation still attached is replaced by the new one.
        clearAnimation();
        setAnimation(animation);
    }

    /**
     * Visibility is set before the show animation starts, so a list still sliding in already
     * counts as showing.
     */
    public boolean isShowing() {
        return container.getVisibility() == VISIBLE;
    }

    /**
     * Called after every hide, so the arrow strip the show hid comes back in the chosen direction.
     */
    private void updateArrow() {
        switch (arrowType) {
            case 1:
                arrowImage.setImageResource(R.drawable.arrow_left);
                arrowContainer.setVisibility(VISIBLE);
                break;
            case 2:
                arrowImage.setImageResource(R.drawable.arrow_right);
                arrowContainer.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Skips the animating check and any animation, and hides the container at once.
     */
    public void hideImmediately() {
        container.setVisibility(GONE);
        updateArrow();
    }

    public void hide() {
        hideWithAnimation(null);
    }

    /**
     * Uses only the listener passed here; the listener set by setShowAnimation is not called for
     * hides. The container stays visible until the animation ends.
     */
    public void hideWithAnimation(final Animation.AnimationListener animationListener) {
        if (!isShowing() || animating) {
            return;
        }

        TranslateAnimation animation = AnimationHelper.getInstance().createSlideAnimation(hideAnimType, false);
        if (animation == null) {
            container.setVisibility(GONE);
            updateArrow();
            return; // 不动画
        }

        animation.setZAdjustment(Animation.ZORDER_BOTTOM);
        animation.setDuration(hideDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
                container.setVisibility(GONE);
                updateArrow();
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });

        clearAnimation();
        setAnimation(animation);
    }

    public void setCallbackListener(ActionCallback listener) {
        callbackListener = listener;
    }

    /**
     * Subclasses may return another layout, but it must hold the ids read in initAttrs.
     */
    protected int getViewRes() {
        return R.layout.opt_list_layout;
    }

    /**
     * Receives row focus changes, clicks and first presses of left/right. A callback is required
     * for the arrow keys, while the row events are skipped when none is set.
     */
    public interface ActionCallback {
        void onItemFocused(OptListView parent, View view, ItemBean item, int position);

        void onItemUnfocused(OptListView parent, View view, ItemBean item, int position);

        void onItemClicked(OptListView parent, View view, ItemBean item, int position);

        void onArrowLeft(OptListView parent);

        void onArrowRight(OptListView parent);
    }

}
