package com.dratatix.ztv.common;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.BooleanCallback;
import com.dratatix.ztv.listeners.ItemListener;
import com.dratatix.ztv.listeners.OnItemClickListener;
import com.dratatix.ztv.listeners.OnItemFocusChangeListener;
import com.dratatix.ztv.listeners.OnItemLongClickListener;
import com.dratatix.ztv.utils.ItemDiffCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * * RecyclerView的基类。
 **/

public class BaseRecyclerAdapter<T extends ItemBean> extends RecyclerView.Adapter {

    protected boolean enabled     = true;
    protected int     lastPosition = -1;

    public SparseArray<Object> viewTags = new SparseArray<>();
    protected OnItemClickListener<T>     itemClickListener;
    protected OnItemFocusChangeListener<T> focusListener;
    protected OnItemLongClickListener<T>   longClickListener;
    private   ItemListener                 itemListener;


    int                layoutRes = -1;
    protected List<T> items;
    private   int     pendingPosition     = -1;
    private   int     anchorPosition      = -1;
    private   int     focusPosition       = -1;
    private   int         maxCount       = -1;

    /**
     * Per nested row, keyed by the row's adapter position.
     */
    private SparseIntArray firstVisiblePosition = new SparseIntArray();
    private SparseIntArray firstVisibleOffset   = new SparseIntArray();

    /**
     * -1 means no item is recorded as focused. Clicks, setItems and calculateDiffAsync all update
     * this value.
     */
    private int     focusedPosition = -1;
    private boolean selectable      = false;
    /**
     * Counts calculateDiffAsync calls; only the result of the latest one is applied.
     */
    private int     diffGeneration  = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The casts here and below need every holder to come from createItemViewHolder.
        logRecycled((BaseViewHolder<T>) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemAt((BaseViewHolder<T>) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemPartial((BaseViewHolder<T>) holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached((BaseViewHolder<T>) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onItemDetached((BaseViewHolder<T>) holder);
    }

    /**
     * @param items    T类型列表
     * @param layoutRes      布局文件资源定义
     * @param listener 点击事件监听器
     */
    public BaseRecyclerAdapter(List<T> items, int layoutRes, OnItemClickListener<T> listener) {
        if (layoutRes == 0)
            throw new RuntimeException("res is null,please check your params !");

        this.layoutRes = layoutRes;

        itemClickListener = listener;

        this.items = items;
        this.selectable = false;
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }

    public void setFocusedPosition(int position) {
        focusedPosition = position;
    }

    public void setSelectable(boolean yes) {
        selectable = yes;
    }

    public void logRecycled(BaseViewHolder<T> holder) {
        // getTag returns the holder, because the BaseViewHolder constructor stores it as the plain
        // tag. The call to super does the base recycling.
        Logger.debug("onViewRecycled: " + holder.itemView.getTag().toString() + ", position: " + holder.getAdapterPosition());
        super.onViewRecycled(holder);
    }

    /**
     * 重置数据并刷新界面
     *
     * @param items 新数据
     * @param notifyChange 为true时通知刷新界面
     */
    public void setItems(List<T> items, boolean notifyChange) {
        // A null argument leaves the list unchanged, but the focused position is still reset.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            // this.items may be the same list that was passed to the constructor, so clearing it
            // also empties the caller's list.
            this.items.clear();
            // With notifyChange false nothing is notified, and the caller must notify RecyclerView
            // itself, as calculateDiffAsync does.
            if (notifyChange) {
                notifyDataSetChanged();
            }
            boolean addAll = this.items.addAll(items);
            if (addAll && notifyChange) {
                notifyDataSetChanged();
            }
        }
        focusedPosition = -1;
    }

    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }


    /**
     * 增加点击事件
     * @param listener 点击事件监听器
     * @return 返回 Adapter 对象(链式调用)
     */
    public BaseRecyclerAdapter<T> setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
        return this;
    }

    /**
     * 增加Item焦点事件。
     * @param listener focus时候的事件监听器
     * @return 返回 Adapter 对象(链式调用)
     */
    public BaseRecyclerAdapter<T> setOnItemFocusChangeListener(OnItemFocusChangeListener<T> listener) {
        this.focusListener = listener;
        return this;
    }

    /**
     * 获取对应位置 Item
     *
     * @param position Item 位置
     * @return 返回 Item
     */
    public T getItem(int position) {
        // Throws for a position outside the list. The position must come from the current data
        // set.
        return items.get(position);
    }

    /** 嵌套的RecyclerView分离时记录第一个可见项及其偏移，并取消动画。 **/

    public void onItemDetached(BaseViewHolder<T> holder) {
        // This assumes a nested RecyclerView uses a LinearLayoutManager and its children use
        // MarginLayoutParams.
        if (holder.itemView instanceof RecyclerView) {
            LinearLayoutManager rvLlm = (LinearLayoutManager) ((RecyclerView) holder.itemView).getLayoutManager();
            int row = holder.getAdapterPosition();
            firstVisiblePosition.put(row, rvLlm.findFirstVisibleItemPosition());
            View view = rvLlm.findViewByPosition(firstVisiblePosition.get(row));
            if (view != null) {
                ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // The offset drops the margin. For example, left 30 and leftMargin 10 store 20,
                // which onItemAttached passes to scrollToPositionWithOffset. If no view is found,
                // the row's old offset is kept.
                firstVisibleOffset.put(row, view.getLeft() - flp.leftMargin);
            }
        }
        super.onViewDetachedFromWindow(holder);
        cancelAnimations(holder.itemView);
    }

    protected static void cancelAnimations(View view) {
        // hasTransientState exists only from API 16. The recursion stops as soon as this view no
        // longer reports transient state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view != null && view.hasTransientState()) {
            // We need to call animate().cancel() in a API16+ safe way
            view.animate()
                .cancel();
            // Children animations of this item need also to be cancelled since this item could have been added to the
            // adapter during an animation, causing the cancel of the main animation to not propagate to children.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                final int childCount = group.getChildCount();
                for (int i = 0; view.hasTransientState() && i < childCount; i++) {
                    cancelAnimations(group.getChildAt(i));
                }
            }
        }
    }

    /**
     * 标记为可分离，并在不需要裁剪时关闭子View裁剪。
     * @param vh ViewHolder
     */
    protected void setupViewHolder(BaseViewHolder<T> vh) {
        // This runs after createItemViewHolder sets detachable to false, so ordinary item views
        // end up detachable. Nested RecyclerView holders keep the default false.
        vh.detachable = true;
        if (!isClipEnabled()) {
            if (vh.itemView instanceof ViewGroup) {
                ((ViewGroup) vh.itemView).setClipChildren(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same view type, the layout resource id, so createItemViewHolder
        // receives a layout id as viewType.
        return layoutRes;
    }

    protected boolean isClipEnabled() {
        return false;
    }


    /**
     * 根据getItemViewType的返回值创建ViewHolder
     * @param parent parent
     * @param viewType 对应Item的layoutResId,也就是布局资源定义。
     *                 默认值为getItemViewType返回值。如果是0，使用默认布局。
     * @return BaseViewHolder
     */
    public BaseViewHolder<T> createItemViewHolder(ViewGroup parent, int viewType) {
        Logger.debug("onCreateViewHolder");
        //如果是0，使用默认布局
        int layout = viewType == 0 ? layoutRes : viewType;
        // A view type of 0 falls back to layoutRes.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Each entry becomes a keyed tag on every new item root. setTag(int, Object) only accepts
        // application resource ids as keys.
        if (viewTags != null && viewTags.size() > 0) {
            for (int i = 0; i < viewTags.size(); i++) {
                view.setTag(viewTags.keyAt(i), viewTags.valueAt(i));
            }
        }
        BaseViewHolder<T> vh = new BaseViewHolder<T>(view);
        //如果不是RecyclerView就进行ViewHolder的Setup操作。
        if (!(vh.itemView instanceof RecyclerView)) {
            //普通ItemView
            vh.detachable = false;
            // Listeners and setup apply only to ordinary item views. Nested RecyclerView rows skip
            // both here and in bindListeners.
            setupViewHolder(vh);
        }
        onItemViewCreated(vh, parent, view, layout);
        return vh;
    }

    /**
     * 更新数据。
     * @param holder Item布局的ViewHolder文件。
     * @param position 位置
     */
    public void bindItemAt(BaseViewHolder<T> holder, int position) {
        // The holder gets its position and item before the listeners are bound, so callbacks
        // report the current data. Subclasses bind views last, in onBindItem.
        Logger.debugWithTag(getClass().getSimpleName(), "onBindViewHolderWithOffset", position, holder);

        //通过adapter传递过来的position，得到对应data中的item
        T item = getItem(position);

        //设置列表项中的元数据为holder.position和item
        holder.setItem(position, item);
        //动态绑定Listener
        bindListeners(holder);
        //交给子类绑定数据
        onBindItem(holder, item, position);
    }

    /**
     * @param holder holder of viewHolder
     * @param position 位置
     * @param payloads 局部刷新数据
     */
    public void bindItemPartial(BaseViewHolder<T> holder, int position, List<Object> payloads) {
        // With no payload this is a full bind.
        if (payloads.isEmpty()) {
            bindItemAt(holder, position);
        } else {
            holder.setItem(position, getItem(position));
            bindListeners(holder);
            // Only the first payload is read, and it must be a Bundle. Keys not handled below are
            // ignored.
            Bundle payload = (Bundle) payloads.get(0);
            T listItem = getItem(position);
            for (String key : payload.keySet()) {
                switch (key) {
                    case "KEY_CAN_SELECT":
                        holder.itemView.setFocusable(payload.getBoolean(key));
                        break;
                    case "KEY_ID":
                        // KEY_ID forces a full bind, which also reruns bindListeners.
                        bindItemAt(holder, position);
                        break;
                    case "KEY_DEFAULT_SELECT":
                        //进行焦点捕获
                        if (payload.getBoolean(key)) {
                            holder.itemView.requestFocus();
                        }
                        break;
                    case "KEY_TITLE":
                        if((holder.getView(R.id.cardTitle))!=null){
                            holder.setText(R.id.cardTitle,listItem.getTitle());
                        }
                        // An empty second title leaves the previous text on a reused view.
                        if (!TextUtils.isEmpty(listItem.getSecondTitle())) {
                            holder.setText(R.id.cardSecondTitle,listItem.getSecondTitle());
                        }
                        break;
                }
            }
        }
    }

    protected void bindListeners(BaseViewHolder<T> holder) {
        if ((holder != null) && !(holder.itemView instanceof RecyclerView)) {
            holder.setOnItemLongClickListener(longClickListener);
            // Fresh listeners are made on every bind, which also restarts the click debounce
            // timer.
            holder.setOnItemClickListener(new OnItemClickListener<T>() {
                @Override
                public void onItemClick(View v, int position, T value) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position, value);
                    }
                    // The click is recorded as focused even when no click listener is set.
                    focusedPosition = position;
                }
            });
            holder.setOnItemFocusChangeListener(focusListener);
            holder.setListener(itemListener);
            // This wrapper takes the place of focusListener set above. It still forwards to
            // focusListener and also tells BooleanCallback views about focus.
            holder.setOnItemFocusChangeListener(new OnItemFocusChangeListener<T>() {
                @Override
                public void onItemFocusChange(View v, int position, T t, boolean hasFocus) {
                    if (v instanceof BooleanCallback) {
                        ((BooleanCallback) v).onChanged(hasFocus);
                    }
                    if (focusListener != null) {
                        focusListener.onItemFocusChange(v, position, t,hasFocus);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Creates the list lazily, so items is never null after the first count.
        if (items == null)
            items = new ArrayList<>() ;
        return items.size();
    }

    protected void onBindItem(BaseViewHolder<T> holder, T item, int position) {}

    protected void onItemViewCreated(BaseViewHolder<T> vh, ViewGroup parent, View itemView, int viewType) {}

    public void onItemAttached(BaseViewHolder<T> holder) {
        super.onViewAttachedToWindow(holder);
        // Restores the first visible position and offset this row saved when it last detached; a
        // row not detached yet starts at 0.
        if (holder.itemView instanceof RecyclerView) {
            int row = holder.getAdapterPosition();
            ((LinearLayoutManager) (((RecyclerView) holder.itemView).getLayoutManager())).scrollToPositionWithOffset(firstVisiblePosition.get(row), firstVisibleOffset.get(row));
        } else if (selectable && (getFocusedPosition() != -1) && holder.itemView.isSelected()) {
            // In selectable mode, a reused view still marked selected is cleared unless it sits at
            // the focused position.
            if (holder.getAdapterPosition() != getFocusedPosition()) {
                holder.itemView.setSelected(false);
            }
        }
    }

    public void replaceItems(ArrayList<T> newItems) {
        replaceItems(newItems, -1);
    }

    /**
     * replace items with a list of the same type.
     * @param newItems 新数据
     * @param defaultFocusPos 更新后选中的位置，-1 表示不设置
     */
    public void replaceItems(ArrayList<T> newItems, int defaultFocusPos) {
        // Passes 2 as the flag to ItemDiffCallback.
        calculateDiffAsync(newItems, defaultFocusPos, 2);
    }


    /**
     * 在后台计算差异后更新数据。如果第二个参数不等于 -1，则设置为当前选中位置。
     * @param newItems 新数据
     * @param defaultFocusPos 更新后选中的位置
     * @param flag 传给差异比较的参数
     */
    public void calculateDiffAsync(ArrayList<T> newItems, int defaultFocusPos, int flag) {
        // The list shown now is copied here, on the main thread. A later call before this result
        // arrives makes it stale: the later diff is worked out from the same list and replaces it.
        final List<T> oldItems = new ArrayList<>(getItems());
        final int generation = ++diffGeneration;
        TaskRunner.execute(new TaskRunner.Task<DiffUtil.DiffResult>() {
            @Override
            public DiffUtil.DiffResult doInBackground() {
                return calculate();
            }

            public DiffUtil.DiffResult calculate() {
                // The diff runs off the main thread against that copy; setItems refills the
                // adapter's own list before the payloads are read. true enables move detection.
                return DiffUtil.calculateDiff(new ItemDiffCallback<T>(oldItems, newItems,flag), true);
            }

            @Override public void onSuccess(DiffUtil.DiffResult diffResult) {
                if (diffResult != null && generation == diffGeneration) {
                    // The new data is swapped in without notifying first, so the binds triggered
                    // by dispatchUpdatesTo read the new items.
                    setItems(newItems, false);
                    diffResult.dispatchUpdatesTo(BaseRecyclerAdapter.this);
                    // setItems has just reset the focused position to -1, so it is set again after
                    // it.
                    if (defaultFocusPos != -1) {
                        setFocusedPosition(defaultFocusPos);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the old list and the old focus stay as they were.
                e.printStackTrace();
            }
        });
    }

}
