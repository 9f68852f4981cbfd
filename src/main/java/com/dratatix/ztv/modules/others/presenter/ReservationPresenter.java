/*
 * Drives a focusable list of reservations. initialize builds the RecyclerView, layout manager and
 * adapter, then asks the model to load. The model's results come back through setReservations,
 * which passes them to the adapter's diff and ends the loading state. selectedPosition is the
 * state shared by the click handler, the row binder and cancelReservation: a click marks a row
 * selected and opens the remove dialog, binding re-applies that mark, and a cancel clears it. Each
 * row shows an image, the program name, the start time and a type label.
 */
package com.dratatix.ztv.modules.others.presenter;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.BaseRecyclerAdapter;
import com.dratatix.ztv.common.BaseViewHolder;
import com.dratatix.ztv.common.FixLinearLayoutManager;
import com.dratatix.ztv.common.bean.ReservationBean;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.common.widget.BaseRecyclerView;
import com.dratatix.ztv.common.widget.LoadingImageView;
import com.dratatix.ztv.listeners.OnItemClickListener;
import com.dratatix.ztv.listeners.OnItemFocusChangeListener;
import com.dratatix.ztv.modules.others.model.ReservationModelImpl;
import com.dratatix.ztv.modules.others.views.ReservationFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ReservationPresenter extends BasePresenter<ReservationFragment, ReservationModelImpl> {
    /**
     * Created in setupRecyclerView, which does nothing when there is no view at that moment.
     */
    private BaseRecyclerAdapter<ReservationBean> adapter;
    private FixLinearLayoutManager layoutManager;
    /**
     * Adapter position of the row whose remove dialog was last opened, or -1 when there is none;
     * passed to the diff and checked on every bind.
     */
    private int selectedPosition;
    private SimpleDateFormat dateFormat;
    /**
     * Owned by this presenter and handed to the list, so recycled row views are pooled per
     * presenter instance.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public ReservationPresenter(ReservationFragment view) {
        super(view);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        if (getView() != null && getView().getActivity() != null) {
            getView().getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * setupRecyclerView must run before loadReservations, because setReservations dereferences the
     * adapter it creates and dateFormat must exist before any row binds.
     */
    public void initialize() {
        // Starts with no selected row.
        selectedPosition = -1;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        setupRecyclerView();
        loadReservations();
    }


    public void setReservations(ArrayList<ReservationBean> reservations) {
        if (getView() == null || getView().getLoadingView() == null) {
            return;
        }
        // The current selection travels with the new list into the adapter's diff, and the loading
        // view leaves its loading state right after the diff is requested.
        adapter.calculateDiffAsync(reservations, selectedPosition, 1);
        getView().getLoadingView().setStateAnimated(true, false);
    }

    /**
     * The position is forwarded unchanged; nothing happens when no model is attached. The removed
     * row is no longer the selected one.
     */
    public void cancelReservation(int position) {
        selectedPosition = -1;
        if (model != null) {
            model.cancelReservation(position);
        }
    }

    /**
     * If the view or its loading view is gone, the model's loadReservations is never called.
     */
    private void loadReservations() {
        if (getView() == null || getView().getLoadingView() == null) {
            return;
        }
        // Switches to the loading state at once, without animation, before the model call;
        // setReservations later leaves it with animation.
        getView().getLoadingView().setStateImmediate(false, true);
        getView().getLoadingView().showLoading(false);
        model.loadReservations();
    }

    private void setupRecyclerView() {
        if (getView() == null) {
            return;
        }

        BaseRecyclerView recyclerView = getView().getPageContentList();

        // Layout passes that throw IndexOutOfBoundsException are printed and abandoned instead of
        // crashing the list.
        layoutManager = new FixLinearLayoutManager(getView().getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView.ItemDecoration dividerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets 4 px on all four sides, so neighbouring rows end up 8 px apart.
                int offset = 4;
                outRect.set(offset, offset, offset, offset);
            }
        };
        // Together with the 30-view cache below, keeps up to 20 rows prefetched so views are ready
        // when focus moves quickly.
        layoutManager.setInitialPrefetchItemCount(20);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setAllowSaveFocus(true);
        recyclerView.setItemViewCacheSize(30);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(recycledViewPool);

        // The adapter starts with no data; rows are inflated from remove_list_item.
        adapter = new BaseRecyclerAdapter<ReservationBean>(null, R.layout.remove_list_item, null) {
            @Override
            protected void onBindItem(BaseViewHolder<ReservationBean> holder,
                                      ReservationBean reservationBean, int position) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // 最后一项留出底部空白，使其可以滚动到列表顶部
                if (position == getItemCount() - 1) {
                    // Example: a list 600 px high with 40 px top padding gives the last row a 560
                    // px bottom margin; Math.abs keeps the margin non-negative if the padding
                    // exceeds the height.
                    layoutParams.bottomMargin = Math.abs(getView().getPageContentList().getHeight() - getView().getPageContentList().getPaddingTop());
                } else {
                    // Needed because views are recycled: a view once bound as the last row would
                    // otherwise keep its large margin.
                    layoutParams.bottomMargin = 0;
                }
                holder.itemView.setLayoutParams(layoutParams);
                ImageLoader.getInstance().displayImage(reservationBean.getRemark(), (LoadingImageView) holder.getView(R.id.channel_img));
                holder.setText(R.id.channel_name, reservationBean.getProgramName());

                holder.setText(R.id.channel_date, dateFormat.format(reservationBean.getStartMillis()));
                // Types 1, 2 and 3 get the play, recording and play-and-record labels; any other
                // type leaves the text untouched, so a recycled view keeps its previous row's
                // label.
                switch (reservationBean.getType()) {
                    case 1:
                        holder.setText(R.id.channel_type, R.string.reservation_play);
                        break;
                    case 2:
                        holder.setText(R.id.channel_type, R.string.reservation_recording);
                        break;
                    case 3:
                        holder.setText(R.id.channel_type, R.string.reservation_play_record);
                        break;
                    default:
                        break;
                }

                // Applied on every bind because a recycled view carries the selected state of the
                // row it last showed.
                if (selectedPosition != -1 && position == selectedPosition) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
            }
        };
        adapter.setSelectable(true);
        adapter.setOnItemFocusChangeListener(new OnItemFocusChangeListener<ReservationBean>() {
            @Override
            public void onItemFocusChange(View v, int position, ReservationBean item, boolean hasFocus) {
                // A focused row is centred and recorded in the adapter; its selected state here
                // follows focus alone and does not touch selectedPosition.
                if (hasFocus) {
                    getView().getPageContentList().centerOnItem(position);
                    adapter.setFocusedPosition(position);
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<ReservationBean>() {
            @Override
            public void onItemClick(View v, int position, ReservationBean item) {
                // The previous row can only be cleared here if it is currently laid out; an
                // off-screen one is reset by onBindItem when it is bound again.
                BaseRecyclerView parent = ((BaseRecyclerView) v.getParent());
                if (selectedPosition != -1) {
                    View selectedView = parent.getLayoutManager().findViewByPosition(selectedPosition);
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                }
                v.setSelected(true);
                selectedPosition = position;
                // The dialog receives the view, position and item; the position is what
                // cancelReservation later forwards to the model.
                getView().showRemoveDialog(v, position, item);
            }
        });

        recyclerView.setAdapter(adapter);
    }


}
