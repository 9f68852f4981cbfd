/*
 * Keeps the reservation list for the ReservationPresenter. loadReservations refills it from the
 * reservation manager through TaskRunner and then passes it to the presenter. cancelReservation
 * removes one entry, deletes it from the manager, reloads the list and notifies the remote
 * service.
 */
package com.dratatix.ztv.modules.others.model;

import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;

import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.common.bean.ReservationBean;
import com.dratatix.ztv.common.presenter.PresenterHolder;
import com.dratatix.ztv.modules.others.presenter.ReservationPresenter;

import java.util.ArrayList;

public class ReservationModelImpl extends PresenterHolder<ReservationPresenter> {

    /**
     * Null until the first load; after that loadFromCache clears and refills the same list, so the
     * presenter receives the same instance each time.
     */
    ArrayList<ReservationBean> reservations;

    public void loadReservations() {
        TaskRunner.execute(new TaskRunner.Task<Boolean>() {
            @Override
            public Boolean compute() {
                loadFromCache();
                return true;
            }

            @Override
            public void onResult(Boolean result) {
                if (presenter != null) {
                    presenter.setReservations(reservations);
                }
            }
        });
    }

    public void cancelReservation(int position) {
        // Out-of-range positions are ignored; for example, a size of 3 allows positions 0 to 2.
        if (position < 0 || position >= reservations.size()) return;
        // The ID is read before removal so the task deletes the reservation that was at this
        // position.
        final int reserveID = reservations.get(position).getId();
        // The entry is removed locally at once, and the reload after the delete replaces the
        // contents with the manager's data.
        reservations.remove(position);
        TaskRunner.execute(new TaskRunner.Task<Boolean>() {
            @Override
            public Boolean compute() {
                AppMain.getInstance().getReservationManager().deleteReservation(reserveID);
                return true;
            }

            @Override
            public void onResult(Boolean result) {
                // reload the list, then let the remote service know about the change
                loadReservations();
                // Notification is skipped when there is no remote service, and a RemoteException
                // is only printed.
                if(AppMain.getInstance().getRemoteService() != null){
                    try {
                        AppMain.getInstance().getRemoteService().notifyReservationsChanged();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadFromCache() {
        if (reservations == null) reservations = new ArrayList<>();
        else reservations.clear();
        LongSparseArray<ReservationBean> map = AppMain.getInstance().getReservationManager().getReservations();
        // Values are copied in the map's index order, which in a LongSparseArray is ascending key
        // order.
        for (int i = 0; i < map.size(); i++) {
            ReservationBean bean = map.valueAt(i);
            reservations.add(bean);
        }
    }
}
