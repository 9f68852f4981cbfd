package com.dratatix.ztv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratatix.ztv.common.contract.MvpContract;
import com.dratatix.ztv.common.widget.EmptyLoadingView;

/**
 * The Class BaseFragment.
 */
public abstract class BaseFragment<P extends MvpContract.LifecycleView>
        extends Fragment implements MvpContract.ActivityHolder {

    /**
     * The root view.
     */
    protected View rootView;

    /**
     * The presenter.
     */
    protected P presenter;


    /**
     * Initializes the presenter.
     */
    protected abstract void initPresenter();

    /**
     * Load state.
     *
     * @param savedInstanceState the saved instance state
     */
    protected void loadState(Bundle savedInstanceState) {
        // Override it to load state
    }

    /**
     * Save state.
     *
     * @param outState the out state
     */
    protected void saveState(Bundle outState) {
        // Override it to save state
    }

    /**
     * Creates the view.
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     */
    protected abstract void createView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState);

    /**
     * Inits the views.
     */
    protected abstract void initViews();

    /**
     * Load data.
     */
    public abstract void loadData();

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is created here, before onCreate, so every later lifecycle callback has
        // something to forward to. If a subclass leaves it null, the fragment still works and
        // nothing is forwarded.
        initPresenter();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The presenter is told first and then released, before the fragment itself is destroyed.
        // Every other callback checks for null, so any call after this point reaches no presenter.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadState(savedInstanceState);
        // createView must assign rootView, because that field is what this method returns; left
        // null, the fragment has no view. loadState runs first so restored values are ready while
        // the views are built.
        createView(inflater, container, savedInstanceState);
        if (presenter != null) {
            presenter.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired only once the hosting activity exists, and before the presenter hears of
        // it, so the presenter may rely on them.
        initViews();
        if(presenter!=null){
            presenter.onActivityCreated(savedInstanceState);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onHiddenChanged(boolean)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (presenter != null) {
            presenter.onHiddenChanged(hidden);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.
     * Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclass state and presenter state go into the same bundle, subclass first, so their
        // keys must not collide.
        saveState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    /**
     * Gets the hosting activity as a BaseActivity.
     *
     * @return the hosting activity
     */
    @Override
    public BaseActivity getBaseActivity() {
        // The cast throws if the host is not a BaseActivity, and the result is null while the
        // fragment is detached.
        return (BaseActivity) getActivity();
    }

    /**
     * Show message.
     *
     * @param message the message
     */
    public void showMessage(String message) {
        // Messages are dropped silently while no activity is attached.
        if(getBaseActivity()!=null) {
            getBaseActivity().showMessage(message);
        }
    }

    /**
     * Centered empty view.
     *
     * @param parent the parent
     * @return the empty view
     */
    public static EmptyLoadingView addCenteredView(Context context, RelativeLayout parent) {
        // The rule defaults to centering within the parent.
        return addCenteredView(context, parent, RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Center the empty view in a relative container
     *
     * @param parent the parent
     * @param layoutArg the rule
     * @return the empty view
     */
    public static EmptyLoadingView addCenteredView(Context context, RelativeLayout parent, int layoutArg) {
        EmptyLoadingView emptyView = new EmptyLoadingView(context);
        emptyView.setGravity(Gravity.CENTER);
        // The view fills the parent in both directions. layoutArg is added as a rule with no
        // anchor, so it must be a rule that needs none.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) ;
        layoutParams.addRule(layoutArg);
        parent.addView(emptyView, layoutParams);
        return emptyView;
    }

}
