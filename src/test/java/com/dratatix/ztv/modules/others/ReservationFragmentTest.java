package com.dratatix.ztv.modules.others;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.database.DbHelper;
import com.dratatix.ztv.common.dialog.CommonCallBackDialog;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.others.views.ReservationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReservationFragmentTest {

    @Test
    public void confirmedRowRemovesItsReservation() throws Exception {
        DbHelper db = AppMain.getInstance().getReservationManager();
        // the helper is one per process, so other tests' reservations may still be there
        while (db.getReservations().size() > 0) {
            db.deleteReservation(db.getReservations().valueAt(0).getId());
        }
        long hour = 3600 * 1000L;
        db.saveReservation(9041, "Evening news", null, "st-1", 1, System.currentTimeMillis() + hour);
        db.saveReservation(9042, "Late film", null, "st-2", 2, System.currentTimeMillis() + 2 * hour);

        final ReservationFragment page = ReservationFragment.newInstance();
        PageHost.show(page);
        final RecyclerView list = page.getPageContentList();
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return list.getChildCount() == 2;
            }
        });
        assertEquals("Evening news", ((TextView) list.getChildAt(0).findViewById(R.id.channel_name)).getText().toString());

        // A row asks first; only the confirm removes it.
        list.getChildAt(0).performClick();
        CommonCallBackDialog dialog = (CommonCallBackDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog.findViewById(R.id.DialogButton2));
        assertEquals(2, db.getReservations().size());

        list.getChildAt(0).performClick();
        dialog = (CommonCallBackDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog.findViewById(R.id.DialogButton1));
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals(1, db.getReservations().size());
        assertEquals("Late film", db.getReservations().valueAt(0).getProgramName());
        assertEquals("Late film", ((TextView) list.getChildAt(0).findViewById(R.id.channel_name)).getText().toString());
    }
}
