/*
 * Loads one article's detail from the server and passes the result to a DetailPresenter.
 * loadArticle builds a request carrying the article id and wraps it in a CachedRequest. The
 * callback parses the JSON reply and calls showContent or showError on the presenter. The request
 * is kept in a field so that cancelPending can stop it while it is in flight.
 */
package com.dratatix.ztv.modules.article.model;

import android.text.TextUtils;

import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.request.CachedRequest;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.common.callback.SimpleCallback;
import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.article.presenter.DetailPresenter;

import java.util.Locale;

import org.json.JSONObject;

public class ArticleDetailModelImpl extends PresenterHolder<DetailPresenter> {

  private CachedRequest request;

  /**
   * Cancels whatever the parent class tracks, then the stored request. The field is cleared, so a
   * second call only repeats the parent's part.
   */
  @Override public void cancelPending() {
    super.cancelPending();

    if (request != null) {
      request.cancel();
      request = null;
    }
  }

  public void loadArticle(int id) {
    // One cache key per article; for example, id 42 gives "cache_articles_42". Locale.US keeps the
    // digits ASCII whatever the device locale.
    String cacheKey = String.format(Locale.US, "cache_articles_%d", id);

    UploadRequestBuilder requestBuilder = UploadRequestBuilder.newBuilder()
        .add("id", id)
        .build();

    request = new CachedRequest(ServerUrls.getArticleDetailUrl(), getCancelTag(), requestBuilder,
        new SimpleCallback(false) {
          @Override public BaseActivity getActivity() {
            // Returns null once no presenter is attached; otherwise it returns the activity of the
            // presenter's view.
            return presenter == null ? null : (BaseActivity) presenter.getView().getActivity();
          }

          @Override public void onJsonSuccess(int requestCode, Headers requestInfo, JSONObject jsonObject) {
            super.onJsonSuccess(requestCode, requestInfo, jsonObject);

            try {
              // A reply that arrives after the presenter is gone is dropped.
              if (presenter == null) return;

              // A missing error_code counts as 0, so a reply without the field can still be
              // treated as content.
              int errorCode = jsonObject.optInt("error_code", 0);
              String title = jsonObject.optString("title", null);
              String articleBody = jsonObject.optString("content", null);

              // Content is shown only when error_code is 0 and the title is non-empty, otherwise
              // the error. The body itself may still be null.
              if (errorCode == 0 && !TextUtils.isEmpty(title)) {
                presenter.showContent(articleBody);
              } else {
                presenter.showError(jsonObject.optString("message", null), errorCode);
              }
            } catch (Exception e) {
              e.printStackTrace();

              // Any exception in parsing or in the presenter calls ends up here as code -1 with no
              // message.
              presenter.showError(null, -1);
            }
          }

          @Override public void onSuccess(int requestCode, Headers requestInfo, BaseBean data) {
            super.onSuccess(requestCode, requestInfo, data);

          }

          // The detail callback answers false here, while the list model answers true.
          @Override public boolean shouldUseCache() {
            return false;
          }
        });

    // 10 * 60000L ms is 600000 ms, ten minutes, passed along with the per-article cache key.
    request.execute(cacheKey, 10 * 60000L);
  }

  /**
   * Tag handed to the CachedRequest in loadArticle.
   */
  @Override public String getCancelTag() {
    return "DetailModelImpl";
  }
}
