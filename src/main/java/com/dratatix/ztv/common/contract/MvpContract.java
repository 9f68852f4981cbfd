package com.dratatix.ztv.common.contract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dratatix.ztv.BaseActivity;

/**
 * The holder supplies the activity, and the view gets lifecycle, visibility and state calls.
 * Nothing here enforces the order of those calls.
 */
public interface MvpContract {
    interface ActivityHolder<P extends LifecycleView> {
        BaseActivity getActivity2();
    }

    interface LifecycleView<V extends ActivityHolder, M> {
        void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
        void initData();
        void onViewReady(Bundle savedInstanceState);
        void onShow();
        void onHide();

        void onVisibilityChanged(boolean visible);

        void saveState(Bundle savedInstanceState);

        void restoreState(Bundle savedInstanceState);

        void onPause();

        void onResume();

        void release();

    }
}
