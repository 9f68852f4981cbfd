/*
 * Tests the reservations page against the app's reservation database. Each test first empties the
 * database, saves its reservations, shows the page in PageHost and polls its RecyclerView until
 * rows appear. One test checks that a press dragged off a row opens no dialog, that the second
 * dialog button keeps the reservation, and that the first button removes it from the database and
 * the list. The other saves twelve reservations and checks that focusing the first row below the
 * list's middle scrolls that row to the centre.
 */
package com.dratatix.ztv.modules.others;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReservationFragmentTest {

    @Test
    public void confirmedRowRemovesItsReservation() throws Exception {
        DbHelper db = AppMain.getInstance().getReservationManager();
        // the helper is one per process, so other tests' reservations may still be there
        while (db.getReservations().size() > 0) {
            // Deletes whatever entry is at index 0 by its id, asking getReservations() afresh on
            // each pass until it is empty.
            db.deleteReservation(db.getReservations().valueAt(0).getId());
        }
        // One hour is 3600 * 1000 = 3,600,000 ms, computed as a long.
        long hour = 3600 * 1000L;
        // Start times one and two hours ahead keep both reservations in the future, and the assert
        // below expects the earlier one in the first row.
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

        // A press dragged off the row before it lifts asks nothing.
        View first = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Down at (10, 10) inside the row, then move and up 100 px below its bottom, so the
        // release lies outside the row and does not count as a click.
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 10, first.getHeight() + 100, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10, first.getHeight() + 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog has been shown in this test yet, so null means the drag asked nothing.
        assertNull(ShadowDialog.getLatestDialog());

        // A row asks first; only the confirm removes it.
        list.getChildAt(0).performClick();
        CommonCallBackDialog dialog = (CommonCallBackDialog) ShadowDialog.getLatestDialog();
        // DialogButton2 declines the removal, so both reservations stay in the database.
        dialog.onClick(dialog.findViewById(R.id.DialogButton2));
        assertEquals(2, db.getReservations().size());

        list.getChildAt(0).performClick();
        dialog = (CommonCallBackDialog) ShadowDialog.getLatestDialog();
        // DialogButton1 confirms the removal; the list updates later, so the test waits until it
        // has one row.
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

    @Test
    public void focusedRowBelowTheMiddleIsCentred() throws Exception {
        DbHelper db = AppMain.getInstance().getReservationManager();
        while (db.getReservations().size() > 0) {
            db.deleteReservation(db.getReservations().valueAt(0).getId());
        }
        for (int i = 1; i <= 12; i++) {
            // Twelve reservations with ids 9041 to 9052, each an hour after the one before, so
            // that rows exist below the list's middle.
            db.saveReservation(9040 + i, "Programme " + i, null, "st-" + i, 1, System.currentTimeMillis() + i * 3600 * 1000L);
        }
        ReservationFragment page = ReservationFragment.newInstance();
        PageHost.show(page);
        final RecyclerView list = page.getPageContentList();
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return list.getChildCount() >= 4;
            }
        });
        // the first row whose middle lies below the list's
        int i = 0;
        // A row's middle is (top + bottom) / 2; in a 400 px list, a row from 180 to 260 has middle
        // 220, past 200, so it is the row chosen.
        while ((list.getChildAt(i).getTop() + list.getChildAt(i).getBottom()) / 2 <= list.getHeight() / 2) {
            i++;
        }
        View row = list.getChildAt(i);
        row.requestFocus();
        // One second of looper time lets the scroll that centres the focused row finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A delta of 1 allows for the integer halving of both sides.
        assertEquals(list.getHeight() / 2, (row.getTop() + row.getBottom()) / 2, 1);
    }
}
