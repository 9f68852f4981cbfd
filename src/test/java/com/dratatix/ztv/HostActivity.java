package com.dratatix.ztv;

import com.dratatix.ztv.common.presenter2.BasePresenter;

/**
 * A screen with no presenter of its own, to host the shell's dialogs and hooks in tests.
 */
public class HostActivity extends BaseActivity<BasePresenter> {

    public String switched;

    @Override
    protected void createPresenter() {
    }

    @Override
    protected void handleSourceSwitch(int channelId, String stId, int type) {
        switched = channelId + "/" + stId + "/" + type;
    }
}
