/*
 * Shows one category's article list under a title. newInstance stores the category and title, and
 * onCreate reads them back. createView inflates the layout, binds views, sets the title, adds the
 * loading view and starts the presenter. The presenter works the list and loading view through the
 * getters and reports clicks through notifyItemSelected, which forwards them to the
 * ItemSelectedListener given to setListener. When the fragment is shown again after being hidden,
 * focus moves back into the list.
 */
package com.dratatix.ztv.modules.article.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.request.CachedRequest;
import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.BaseRecyclerView;
import com.dratatix.ztv.common.widget.EmptyLoadingView;
import com.dratatix.ztv.modules.article.model.ArticleListModelImpl;
import com.dratatix.ztv.modules.article.presenter.ListPresenter;

public class ListFragment extends BaseFragment<ListPresenter> {

  private CachedRequest request;
  private EmptyLoadingView loadingView;
  private Unbinder unbinder;
  private ItemSelectedListener listener;
  private String title;
  private int categoryId;

  @BindView(R.id.pageList)
  BaseRecyclerView pageContentList;

  @BindView(R.id.pageTitle)
  TextView pageTitle;

  @BindView(R.id.loader_content)
  RelativeLayout loaderContent;

  public static ListFragment newInstance(int category, String title) {
    ListFragment fragment = new ListFragment();

    Bundle args = new Bundle();

    args.putInt("category", category);
    args.putString("title", title);

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected void initPresenter() {
    presenter = new ListPresenter(this);
    presenter.setModel(new ArticleListModelImpl());
  }

  @Override
  protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.list_page, container, false);

    unbinder = ButterKnife.bind(this, rootView);

    // The title is null when no arguments were given.
    pageTitle.setText(title);

    // The loading view must exist before start, since requestArticles uses it at once.
    loadingView = addCenteredView(getContext(), rootView.findViewById(R.id.loader_content));

    if (presenter != null) presenter.start(categoryId);
  }

  @Override
  protected void initViews() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // Without arguments, the category stays 0.
      categoryId = getArguments().getInt("category");
      title = getArguments().getString("title");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  public BaseRecyclerView getRecyclerView() {
    return pageContentList;
  }

  public void notifyItemSelected(View itemView, int position, ItemBean data) {
    // Clicks with null data or no listener are ignored; itemView and position are not passed on.
    if (listener != null && data != null) listener.onItemSelected(data);
  }

  public EmptyLoadingView getLoadingView() {
    return loadingView;
  }

  public void setListener(ItemSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // The listener is dropped on detach; it must be set again after reattaching.
    listener = null;

    if (loadingView != null) {
      loadingView.setStateAnimated(false, false);
    }

    if (request != null) {
      request.cancel();
      request = null;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    unbinder.unbind();

  }

  @Override
  public void loadData() {
    // Loading itself starts in createView; this only gives the list focus.
    if (pageContentList != null) pageContentList.requestFocus();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);

    // Each time the fragment is shown again, focus returns to the list.
    if (!hidden) loadData();
  }

  /**
   * Implemented by the host to receive the clicked article.
   */
  public interface ItemSelectedListener {
    void onItemSelected(ItemBean item);
  }
}
