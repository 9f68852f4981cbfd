package com.dratatix.ztv.modules.web.presenter;

import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;
import com.dratatix.ztv.modules.web.model.WebModel;

/**
 * Presenter of the web page screen; the page itself is driven by WebViewActivity.
 */
public class WebViewContract extends BasePresenter<WebViewActivity, WebModel> {

    public WebViewContract(WebViewActivity view) {
        super(view);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        if (getView() != null) {
            getView().runOnUiThread(runnable);
        }
    }
}
