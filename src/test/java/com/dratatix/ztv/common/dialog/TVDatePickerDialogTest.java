/*
 * Runs the date-and-time picker dialog under Robolectric in a TV-sized landscape configuration
 * with native graphics. It first checks that each of the five wheels is laid out at least as wide
 * as it measures with no constraint. It then moves the minute wheel one step with a D-pad key and
 * presses OK. The listener stores the picked Date in a field, and the test compares its hour,
 * minute and seconds with the wheel positions read before the key press.
 */
package com.dratatix.ztv.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dratatix.ztv.HostActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TVDatePickerDialogTest {

    /**
     * Set by the listener when OK is pressed and read right after the click with no looper idle,
     * so the test relies on the listener running during performClick.
     */
    private Date picked;

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-tvdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void okReturnsTheMinuteChosenWithTheRemoteOnWheelsAsWideAsTheirValues() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        TVDatePickerDialog dialog = TVDatePickerDialog.create();
        dialog.setOnDatePickedListener(new BaseDatePickerDialog.OnDatePickedListener() {
            @Override
            public void onDatePicked(Date date) {
                picked = date;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "TVDatePickerDialog");
        // Idling the main looper runs the dialog fragment's show transaction, so getView() below
        // is non-null.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        for (int id : new int[]{R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min}) {
            View wheel = root.findViewById(id);
            int width = wheel.getWidth();
            // Measuring with UNSPECIFIED gives the width the wheel wants for its widest value; the
            // width laid out earlier must be at least that, so no value is cut off.
            wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(width >= wheel.getMeasuredWidth());
        }
        WheelView minutes = (WheelView) root.findViewById(R.id.min);
        // The hour is read before the key press, and the minute step must leave it unchanged.
        int hour = ((WheelView) root.findViewById(R.id.hour)).getCurrentPosition();
        // One step down the minute wheel, or up at minute 59 where the wheel ends.
        int minute = minutes.getCurrentPosition();
        // At minute 59 the step is -1, KEYCODE_DPAD_UP is sent and 58 is expected; at minute 10
        // DPAD_DOWN is sent and 11 is expected.
        int step = minute == 59 ? -1 : 1;
        // The wheel takes focus first so that it is the view that handles the key event.
        minutes.requestFocus();
        minutes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP));
        root.findViewById(R.id.btnOK).performClick();

        Calendar result = Calendar.getInstance();
        result.setTime(picked);
        assertEquals(hour, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute + step, result.get(Calendar.MINUTE));
        // The dialog is expected to set the seconds of the picked time to zero.
        assertEquals(0, result.get(Calendar.SECOND));
    }
}
