/*
 * Builds the reservation page from the shared list layout and hands it to ReservationPresenter,
 * which reaches the list and the loading view through the two getters. initPresenter attaches the
 * presenter and its model, and createView needs that presenter because it calls initialize.
 * showRemoveDialog asks for confirmation with the program's name as the message and, on OK, passes
 * the row position to cancelReservation.
 */
package com.dratatix.ztv.modules.others.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.bean.ReservationBean;
import com.dratatix.ztv.common.dialog.CommonCallBackDialog;
import com.dratatix.ztv.common.widget.BaseRecyclerView;
import com.dratatix.ztv.common.widget.EmptyLoadingView;
import com.dratatix.ztv.modules.others.model.ReservationModelImpl;
import com.dratatix.ztv.modules.others.presenter.ReservationPresenter;

/**
 * The list of reservations; a row, once confirmed, removes its reservation.
 */
public class ReservationFragment extends BaseFragment<ReservationPresenter> {

    private BaseRecyclerView pageContentList;
    private EmptyLoadingView loadingView;

    public static ReservationFragment newInstance() {
        return new ReservationFragment();
    }

    @Override
    protected void initPresenter() {
        presenter = new ReservationPresenter(this);
        presenter.setModel(new ReservationModelImpl());
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_page, container, false);
        ((TextView) rootView.findViewById(R.id.pageTitle)).setText(R.string.pref_tit_reservation);
        pageContentList = rootView.findViewById(R.id.pageList);
        // The loading view must exist before initialize, which sets its state first.
        loadingView = addCenteredView(getContext(), rootView.findViewById(R.id.loader_content));
        presenter.initialize();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void loadData() {
        // pageContentList is set only in createView, so a call before the view exists does
        // nothing.
        if (pageContentList != null) {
            pageContentList.requestFocus();
        }
    }

    public EmptyLoadingView getLoadingView() {
        return loadingView;
    }

    public BaseRecyclerView getPageContentList() {
        return pageContentList;
    }

    /**
     * position is captured by the OK listener, so it must still point at the same row when OK is
     * pressed.
     */
    public void showRemoveDialog(View view, final int position, ReservationBean item) {
        CommonCallBackDialog dialog = new CommonCallBackDialog(getActivity(), R.style.MyDialog);
        dialog.setTitle(getString(R.string.pref_tit_reservation));
        dialog.setMessage(item.getProgramName());
        dialog.setButton1(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A presenter gone by the time OK is pressed only skips the cancellation; the
                // dialog closes either way.
                if (presenter != null) {
                    presenter.cancelReservation(position);
                }
                dialog.dismiss();
            }
        });
        // The cancel button is given no listener of its own.
        dialog.setButton2(getString(R.string.cancel), null);
        dialog.show();
    }
}
