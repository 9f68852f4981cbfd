/*
 * Web screen model: a PresenterHolder typed to WebViewContract, adding no members.
 */
package com.dratatix.ztv.modules.web.model;

import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.web.presenter.WebViewContract;

public class WebModel extends PresenterHolder<WebViewContract> {}
