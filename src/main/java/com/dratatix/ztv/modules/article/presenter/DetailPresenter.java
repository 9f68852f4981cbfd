/*
 * Drives the article detail screen. start and requestArticle put the loading view into its loading
 * state and ask the model for the article. The model answers with showContent or showError, and
 * both post their view changes to the activity's UI thread through runOnUi.
 */
package com.dratatix.ztv.modules.article.presenter;

import android.text.TextUtils;

import com.dorrarix.sdk.ServerUrls;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.common.widget.htmltextview.HtmlImageGetter;
import com.dratatix.ztv.modules.article.model.ArticleDetailModelImpl;
import com.dratatix.ztv.modules.article.views.DetailFragment;

public class DetailPresenter extends BasePresenter<DetailFragment, ArticleDetailModelImpl> {

  public DetailPresenter(DetailFragment view) {
    super(view);
  }

  /**
   * When the view or its activity is already gone, the action is dropped without running.
   */
  @Override public void runOnUi(Runnable action) {
    if (getView() != null && getView().getActivity() != null) getView().getActivity().runOnUiThread(action);
  }

  public void start(int id) {
    requestArticle(id);
  }

  public void requestArticle(int id) {
    if (getView() == null) return;

    // The loading state is set before the request is sent, so a fast reply cannot be overwritten
    // by it.
    getView().getLoadingView().setStateImmediate(false, true);
    getView().getLoadingView().showLoading(false);

    model.loadArticle(id);
  }

  public void showContent(String articleBody) {
    if (getView() == null || getView().getContentView() == null) return;

    runOnUi(new Runnable() {
      @Override public void run() {
        // A null or empty body leaves the text view untouched, but the loading view still switches
        // to its content state. Inline images resolve against the files base URL.
        if (!TextUtils.isEmpty(articleBody))
          getView().getContentView().setHtml(articleBody,
              new HtmlImageGetter(getView().getContentView(), ServerUrls.getFilesBaseUrl()));

        getView().getLoadingView().setStateAnimated(true, false);

        // Focus moves to the text so the fragment's D-pad key listener receives key events.
        getView().getContentView().requestFocus();
      }
    });
  }

  /**
   * The message and code passed in are not used; the generic error string is always shown.
   */
  public void showError(String errorMessage, int errorCode) {
    runOnUi(new Runnable() {
      @Override public void run() {
        // The check runs inside the runnable because the view may be gone by the time it executes.
        if (getView() == null || getView().getLoadingView() == null) return;

        getView().getLoadingView().setEmptyText(R.string.loading_data_error);

        getView().getLoadingView().setStateAnimated(false, false);
      }
    });
  }
}
