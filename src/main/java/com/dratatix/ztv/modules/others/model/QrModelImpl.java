/*
 * Model for QrCodePresenter that only adds the cancel tag "QrModelImpl" to PresenterHolder.
 */
package com.dratatix.ztv.modules.others.model;

import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.others.presenter.QrCodePresenter;

public class QrModelImpl extends PresenterHolder<QrCodePresenter> {
    @Override
    public String getCancelTag() {
        return "QrModelImpl";
    }
}
