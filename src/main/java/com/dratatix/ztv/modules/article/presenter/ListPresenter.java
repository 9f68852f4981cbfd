/*
 * Drives the article list screen. start first configures the RecyclerView with its layout manager,
 * spacing, shared view pool and an adapter with bind, focus and click handling, then requests the
 * category. The model answers with showArticles or showError, which post to the UI thread.
 * selectedPosition is shared by binding, focus and click handling and is reset to -1 whenever a
 * new list arrives. The adapter exists only after setupList has run, and showArticles drops
 * results until then.
 */
package com.dratatix.ztv.modules.article.presenter;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorrarix.sdk.bean.ItemBean;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.BaseRecyclerAdapter;
import com.dratatix.ztv.common.BaseViewHolder;
import com.dratatix.ztv.common.FixLinearLayoutManager;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.common.widget.BaseRecyclerView;
import com.dratatix.ztv.listeners.OnItemClickListener;
import com.dratatix.ztv.listeners.OnItemFocusChangeListener;
import com.dratatix.ztv.modules.article.model.ArticleListModelImpl;
import com.dratatix.ztv.modules.article.views.ListFragment;

import java.util.ArrayList;

public class ListPresenter extends BasePresenter<ListFragment, ArticleListModelImpl> {

  /**
   * Created in setupList; showArticles ignores results while it is still null.
   */
  private BaseRecyclerAdapter<ItemBean> adapter;
  private FixLinearLayoutManager layoutManager;
  /**
   * A pool owned by this presenter, capped in start.
   */
  private RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
  /**
   * Position of the last clicked row, or -1 for none. It holds the field default 0 until
   * showArticles first sets -1.
   */
  private int selectedPosition;

  public ListPresenter(ListFragment view) {
    super(view);
  }

  @Override public void runOnUi(Runnable action) {
    if (getView() != null && getView().getActivity() != null) getView().getActivity().runOnUiThread(action);
  }

  public void start(int category) {
    // Keeps up to 30 recycled views of the list item layout.
    pool.setMaxRecycledViews(R.layout.articles_list_item, 30);

    // The list is set up before the request so the adapter exists when the reply arrives.
    setupList();
    requestArticles(category);
  }

  public void requestArticles(int category) {
    if (getView() == null) return;

    getView().getLoadingView().setStateImmediate(false, true);
    getView().getLoadingView().showLoading(false);

    model.loadArticles(category);
  }

  public void showArticles(ArrayList<ItemBean> articles) {
    runOnUi(new Runnable() {
      @Override public void run() {
        if (adapter == null || getView() == null ||
            getView().getRecyclerView() == null) return;

        adapter.replaceItems(articles);

        // Old positions do not refer to rows of the new list, so the click selection is cleared.
        selectedPosition = -1;

        getView().getLoadingView().setStateAnimated(true, false);
      }
    });
  }

  public void showError(String errorMessage, int errorCode) {
    runOnUi(new Runnable() {
      @Override public void run() {
        if (getView() == null || getView().getLoadingView() == null) return;

        // The server's message is preferred; when it is null or empty, the generic error string is
        // used.
        if (!TextUtils.isEmpty(errorMessage))
          getView().getLoadingView().setEmptyText(errorMessage);
        else getView().getLoadingView().setEmptyText(R.string.loading_data_error);

        getView().getLoadingView().setStateAnimated(false, false);
      }
    });
  }

  private void setupList() {
    if (getView() == null) return;

    BaseRecyclerView recyclerView = getView().getRecyclerView();

    // IndexOutOfBoundsException during layout is printed instead of crashing, and that layout pass
    // is abandoned.
    layoutManager = new FixLinearLayoutManager(getView().getContext()) {
      @Override
      public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
          super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e) {
          e.printStackTrace();
        }
      }
    };

    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets 4 px, so two neighbouring rows end up 8 px apart.
        int offset = 4;

        outRect.set(offset, offset, offset, offset);
      }
    };

    layoutManager.setInitialPrefetchItemCount(20);
    layoutManager.setItemPrefetchEnabled(true);
    recyclerView.setAllowSaveFocus(true);

    // Up to 30 off-screen rows are kept ready to reattach without rebinding.
    recyclerView.setItemViewCacheSize(30);
    recyclerView.addItemDecoration(decoration);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setRecycledViewPool(pool);

    adapter = new BaseRecyclerAdapter<ItemBean>(null, R.layout.articles_list_item, null) {

      @Override protected void onBindItem(BaseViewHolder<ItemBean> viewHolder, ItemBean itemBean, int position) {
        // The cast assumes the row's layout params support margins.
        ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();

        // The last item gets a bottom margin of the list's visible height
        if (position == getItemCount() - 1) {
          // For example, a list 600 px high with 40 px top padding gives the last row a 560 px
          // bottom margin, so it can scroll up near the top.
          layoutParams.bottomMargin =
              Math.abs(getView().getRecyclerView().getHeight() - getView().getRecyclerView().getPaddingTop());
        } else {
          // Recycled views may carry the large margin from an earlier last row, so it must be
          // reset.
          layoutParams.bottomMargin = 0;
        }

        viewHolder.itemView.setLayoutParams(layoutParams);

        viewHolder.setText(R.id.article_title, itemBean.getTitle());
        viewHolder.setText(R.id.article_date, itemBean.getDate());

        // Recycled views keep their old selected state, so the click selection is applied again on
        // every bind.
        if (selectedPosition != -1 && position == selectedPosition)
          viewHolder.itemView.setSelected(true);
        else
          viewHolder.itemView.setSelected(false);
      }
    };

    adapter.setSelectable(true);

    adapter.setOnItemFocusChangeListener(new OnItemFocusChangeListener<ItemBean>() {
      @Override
      public void onItemFocusChange(View itemView, int position, ItemBean item, boolean hasFocus) {
        // Focus only changes the selected look. selectedPosition stays as it is, so focus and
        // click selection are tracked separately: the clicked row keeps the look without focus.
        if (hasFocus) {
          getView().getRecyclerView().centerOnItem(position);
          adapter.setFocusedPosition(position);

          itemView.setSelected(true);
        } else {

          // On losing focus, only the clicked row keeps the selected look.
          itemView.setSelected(position == selectedPosition);
        }
      }
    });

    adapter.setOnItemClickListener(new OnItemClickListener<ItemBean>() {
      @Override
      public void onItemClick(View view, int position, ItemBean data) {
        // Assumes the row's parent is a BaseRecyclerView.
        BaseRecyclerView parent = (BaseRecyclerView) view.getParent();
        View selected;

        if (selectedPosition != -1) {
          // The old row is cleared only if it is still laid out. A row scrolled off screen is
          // corrected by onBindItem when it binds again, because selectedPosition has changed.
          selected = parent.getLayoutManager().findViewByPosition(selectedPosition);

          if (selected != null) selected.setSelected(false);
        }

        view.setSelected(true);
        selectedPosition = position;

        // The fragment forwards this to its ItemSelectedListener, if one is set.
        getView().notifyItemSelected(view, position, data);
      }
    });

    recyclerView.setAdapter(adapter);
  }

}
