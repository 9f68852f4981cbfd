/*
 * Loads the article list of one category and turns the JSON reply into ItemBean objects for a
 * ListPresenter. loadArticles sends a CachedRequest with the category. Its callback passes the
 * JSON to parseArticles, which checks the error code, the count and the array. It maps each entry
 * to a bean and then calls showArticles or showError. The request is held in a field so that
 * cancelPending can stop it.
 */
package com.dratatix.ztv.modules.article.model;

import com.dorrarix.sdk.ServerUrls;
import com.dorrarix.sdk.bean.BaseBean;
import com.dorrarix.sdk.bean.ItemBean;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.network.http.UploadRequestBuilder;
import com.dorrarix.sdk.request.CachedRequest;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.common.callback.SimpleCallback;
import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.article.presenter.ListPresenter;
import com.dratatix.ztv.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListModelImpl extends PresenterHolder<ListPresenter> {

  private CachedRequest request;

  @Override public void cancelPending() {
    super.cancelPending();

    if (request != null) {
      request.cancel();
      request = null;
    }
  }

  public void loadArticles(int category) {
    // For example, category 3 gives "cache_articles_list_3", so each category is cached
    // separately.
    String cacheKey = String.format(Locale.US, "cache_articles_list_%d", category);

    UploadRequestBuilder requestBuilder = UploadRequestBuilder.newBuilder()
        .add("category", category)
        .build();

    request = new CachedRequest(ServerUrls.getArticlesListUrl(), getCancelTag(), requestBuilder,
        new SimpleCallback(false) {
          @Override public BaseActivity getActivity() {
            return presenter == null ? null : (BaseActivity) presenter.getView().getActivity();
          }

          @Override
          public void onJsonSuccess(int requestCode, Headers requestInfo, JSONObject jsonObject) {
            super.onJsonSuccess(requestCode, requestInfo, jsonObject);
            // Parsing runs on the callback's thread; the presenter posts the resulting UI changes
            // to the UI thread itself.
            parseArticles(jsonObject);
          }

          @Override public void onSuccess(int requestCode, Headers requestInfo,
                                           BaseBean data) {
            super.onSuccess(requestCode, requestInfo, data);
          }

          // Unlike the detail model, the list asks for cached data to be used.
          @Override public boolean shouldUseCache() {
            return true;
          }
        });

    // Ten minutes (600000 ms), with the per-category key.
    request.execute(cacheKey, 10 * 60000L);
  }


  private void parseArticles(JSONObject json) {
    try {
      // Drops the reply if the presenter has been detached.
      if (presenter == null) return;

      int errorCode = json.optInt("error_code", 0);
      String errorMessage = json.optString("message", null);
      int totalCount = json.optInt("total_count", 0);

      // An error is shown when error_code is non-zero, when total_count is missing or ≤ 0, or when
      // "articles" is absent or JSON null. total_count only gates the reply; it is never compared
      // with the array length.
      if (errorCode != 0 || totalCount <= 0 || json.isNull("articles")) {
        presenter.showError(errorMessage, errorCode);
        return;
      }

      JSONArray jsonList = json.optJSONArray("articles");

      // An empty array is also shown as an error; errorCode may still be 0 here.
      if (jsonList.length() == 0) {
        presenter.showError(errorMessage, errorCode);
        return;
      }

      ArrayList<ItemBean> responseList = new ArrayList<>(jsonList.length());

      JSONObject jsonObject;
      ItemBean bean;

      // j caches the length so it is read once.
      for (int i = 0, j = jsonList.length(); i < j; i++) {
        bean = new ItemBean();
        jsonObject = jsonList.getJSONObject(i);

        // The top-level fields use opt*, but each entry uses get*. A missing or unconvertible id,
        // title or create_date throws, and the whole list then fails through the catch as code -1.
        bean.setId(jsonObject.getInt("id"));
        bean.setTitle(jsonObject.getString("title"));

        // The raw create_date number is formatted into a display string with the given pattern.
        bean.setDate(TimeUtils.formatTime(jsonObject.getLong("create_date"), "MM/dd/yyyy HH:mm:ss"));

        responseList.add(bean);
      }

      presenter.showArticles(responseList);

    } catch (Exception e) {
      e.printStackTrace();

      // Parse failures reach the presenter as code -1 with no message.
      presenter.showError(null, -1);
    }
  }

  /**
   * Tag handed to the CachedRequest in loadArticles.
   */
  @Override public String getCancelTag() {
    return "ArticleModelImpl";
  }
}
