/*
 * Contract types for a view layer. ActivityHolder gives access to the hosting BaseActivity, and
 * LifecycleView declares methods matching the Android fragment lifecycle callbacks plus release,
 * so a host can forward each lifecycle step to it.
 */
package com.dratatix.ztv.common.contract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dratatix.ztv.BaseActivity;

public interface MvpContract {
    interface ActivityHolder<P extends LifecycleView> {
        BaseActivity getBaseActivity();
    }

    interface LifecycleView<V extends ActivityHolder, M> {
        void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
        void onStart();
        void onSaveInstanceState(Bundle outState);
        void onResume();
        void onPause();

        void onHiddenChanged(boolean hidden);

        void onActivityCreated(Bundle savedInstanceState);

        void onCreate(Bundle savedInstanceState);

        void onDestroyView();

        void onStop();

        void release();

    }
}
