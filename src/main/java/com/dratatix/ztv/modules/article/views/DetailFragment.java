/*
 * Shows one article's title and HTML body. newInstance stores the title and id as arguments, and
 * onCreate reads them back. createView inflates the layout, binds views, sets the title, installs
 * D-pad handling, adds the loading view and then starts the presenter. The presenter reaches the
 * loading and content views through the getters, so both must exist before presenter.start runs.
 */
package com.dratatix.ztv.modules.article.views;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.dratatix.ztv.common.widget.EmptyLoadingView;
import com.dratatix.ztv.common.widget.htmltextview.HtmlTextView;
import com.dratatix.ztv.modules.article.model.ArticleDetailModelImpl;
import com.dratatix.ztv.modules.article.presenter.DetailPresenter;

public class DetailFragment extends BaseFragment<DetailPresenter> {

  private CachedRequest request;
  private int articleId;
  private DetailListener listener;
  private EmptyLoadingView loadingView;
  private Unbinder unbinder;
  private String title;

  @BindView(R.id.loader_content) RelativeLayout loaderContent;
  @BindView(R.id.pageTitle) TextView pageTitle;
  @BindView(R.id.textContent) HtmlTextView textContent;

  /**
   * item must be non-null. The keys "title" and "id" must match those read in onCreate.
   */
  public static DetailFragment newInstance(ItemBean item) {
    DetailFragment fragment = new DetailFragment();

    Bundle args = new Bundle();

    args.putString("title", item.getTitle());
    args.putInt("id", item.getId());

    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments, the id stays 0 and the title stays null.
    if (getArguments() != null) {
      articleId = getArguments().getInt("id");
      title = getArguments().getString("title");
    }
  }

  @Override protected void initPresenter() {
    presenter = new DetailPresenter(this);
    // Each fragment gets a new presenter paired with a new detail model.
    presenter.setModel(new ArticleDetailModelImpl());
  }

  @Override protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.text_page, container, false);

    unbinder = ButterKnife.bind(this, rootView);

    pageTitle.setText(title);

    // D-pad centre or right inside the text moves focus to the right sidebar on key up. Both down
    // and up are consumed, so the text view never sees these keys; other keys pass on.
    textContent.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_DPAD_CENTER:
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (event.getAction() == KeyEvent.ACTION_UP) {
              // If the activity has no such sidebar, focus stays on the text.
              View sidebar = getActivity().findViewById(R.id.settings_right_menu);

              if (sidebar != null) sidebar.requestFocus();
            }

            return true;
        }

        return false;
      }
    });

    // The loading view is added before start because requestArticle uses it at once.
    loadingView = addCenteredView(getContext(), rootView.findViewById(R.id.loader_content));

    if (presenter != null) presenter.start(articleId);
  }

  @Override protected void initViews() {

  }

  @Override public void loadData() {
  }

  public EmptyLoadingView getLoadingView() {
    return loadingView;
  }

  public HtmlTextView getContentView() {
    return textContent;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

  }

  @Override public void onDetach() {
    super.onDetach();

    listener = null;

    if (loadingView != null) {
      // The loading view is set back to a non-loading state when the fragment detaches.
      loadingView.setStateAnimated(false, false);
    }

    if (request != null) {
      request.cancel();
      request = null;
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // Clears the bound fields; the binding throws if it is unbound twice.
    unbinder.unbind();
  }

  public interface DetailListener {

  }
}
