/*
 * release cancels Downloader work under getCancelTag and then drops the presenter, after which
 * postToPresenter does nothing. Subclasses can override getCancelTag; returning null skips
 * cancellation.
 */
package com.dratatix.ztv.common.presenter;

import com.dorrarix.sdk.net.download.Downloader;
import com.dratatix.ztv.common.presenter2.BasePresenter;

/**
 * 持有Presenter，释放时按标签取消未完成的请求。
 */
public class PresenterHolder<P extends BasePresenter> {

    protected P presenter;

    public void cancelPending() {
        if (getCancelTag() != null) {
            Downloader.cancelByTag(getCancelTag());
        }
    }

    public void release() {
        cancelPending();
        presenter = null;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * 仅在Presenter及其View仍存在时才交给Presenter执行
     */
    public void postToPresenter(Runnable runnable) {
        // Runs only when the presenter and its view are both non-null; otherwise the runnable is
        // silently dropped.
        if (presenter != null) {
            if (presenter.getView() != null) {
                presenter.runOnUi(runnable);
            }
        }
    }

    /**
     * Every holder that does not override this passes the same tag to Downloader.cancelByTag.
     */
    public String getCancelTag() {
        return "AllowCancelTag";
    }
}
