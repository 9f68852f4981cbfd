/*
 * Base for presenters driven by fragment-like lifecycle calls. They hold the view and root view
 * weakly, can register on the activity's event bus, and own a model. The constructor attaches the
 * view, and onCreateView and onDestroyView register and unregister as a pair. release detaches the
 * view and cancels and releases the model, after which the presenter holds neither. Most other
 * callbacks only log.
 */
package com.dratatix.ztv.common.presenter2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrarix.sdk.utils.Logger;
import com.dratatix.ztv.common.EventBusProvider;
import com.dratatix.ztv.common.contract.MvpContract;
import com.dratatix.ztv.common.presenter.PresenterHolder;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpContract.ActivityHolder, M extends PresenterHolder> implements MvpContract.LifecycleView<V, M> {

    /**
     * Weak references let the activity or fragment be collected even if this presenter outlives
     * it.
     */
    protected WeakReference<V> viewRef;
    protected WeakReference<View> rootViewRef;
    protected M model;

    /**
     * The constructor sets step to 1 and state to 0. Only subclasses give these fields meaning.
     */
    protected int step;
    protected volatile int state;

    public BasePresenter(V view) {
        this.attachView(view);
        this.step = 1;
        this.state = 0;
    }

    public View getRootView() {
        if (rootViewRef == null)
            return null;
        return rootViewRef.get();
    }

    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }

    /**
     * Nothing is cleared when the view has already been collected, so rootViewRef stays set in
     * that case.
     */
    public void detachView() {
        if (isViewAttached()) {
            viewRef.clear();
            viewRef = null;
            if (rootViewRef != null) {
                rootViewRef.clear();
                rootViewRef = null;
            }
        }
    }

    public V getView() {
        // Returns null once the view is detached or collected, so callers must check.
        return isViewAttached() ? viewRef.get() : null;
    }

    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Links the model back to this presenter. A null model throws at this line.
     */
    public void setModel(M model) {
        this.model = model;
        this.model.setPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(getClass().getName(),"onCreate");
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(getClass().getName(),"onCreateView");
        // Registers only if a subclass returns true. onDestroyView unregisters from the same activity
        // bus, so the two must stay paired. getView() must be non-null here.
        if (isRegisterable()) {
            EventBusProvider.getBus(getView().getBaseActivity()).register(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(getClass().getName(),"onActivityCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(getClass().getName(),"onSaveInstanceState");
    }

    @Override
    public void onStart() {
        Logger.debug(getClass().getName(),"onStart");
    }

    @Override
    public void onResume() {
        Logger.debug(getClass().getName(),"onResume");
    }

    @Override
    public void onPause() {
        Logger.debug(getClass().getName(),"onPause");
    }

    @Override
    public void onStop() {
        Logger.debug(getClass().getName(),"onStop");
    }

    @Override
    public void onDestroyView() {
        Logger.debug(getClass().getName(),"onDestroyView");

        // Mirrors the registration in onCreateView and needs the view still attached, so it must
        // run before release.
        if (isRegisterable()) {
            EventBusProvider.getBus(getView().getBaseActivity()).unregister(this);
        }
    }

    @Override
    public void release() {
        Logger.debug(getClass().getName(),"destroy");
        detachView();
        if (model != null) {
            // Pending work is cancelled before the model is released. Clearing the field then
            // makes a second release skip this block.
            model.cancelPending();
            model.release();
            model = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug(getClass().getName(),"onHiddenChanged");
        // Focus returns to the root view only when the presenter is shown again, so remote
        // navigation resumes there.
        if (getRootView() != null && !hidden) {
            getRootView().requestFocus();
        }
    }

    public abstract void runOnUi(Runnable r);

    public boolean isRegisterable(){
        return false;
    }

}
