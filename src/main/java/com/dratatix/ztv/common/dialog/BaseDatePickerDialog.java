package com.dratatix.ztv.common.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatix.ztv.common.widget.DateTimePicker;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker dialog. A subclass gives the layout and the id of the view holding the
 * DateTimePicker wheels; OK reports the picked minute through OnDatePickedListener.
 */
public abstract class BaseDatePickerDialog extends DialogFragment {

    public interface OnDatePickedListener {
        void onDatePicked(Date date);
    }

    protected Picker pickerView;
    private OnDatePickedListener onDatePickedListener;

    protected abstract int getLayoutId();

    protected abstract int getPickerViewId();

    protected abstract void initViews(View rootView);

    protected abstract void onSubmit();

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.onDatePickedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // The wheels start at the current minute, and no earlier day can be picked.
        Calendar now = Calendar.getInstance();
        pickerView = new Picker(rootView.findViewById(getPickerViewId()));
        pickerView.setMinDate(now);
        pickerView.setCurrentTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        initViews(rootView);
        pickerView.requestFocus();
        return rootView;
    }

    protected void onConfirm(View rootView) {
        onSubmit();
    }

    /**
     * DateTimePicker whose submit hands the selected time, to the minute, to the listener and
     * closes the dialog.
     */
    protected class Picker extends DateTimePicker {

        Picker(View view) {
            super(view, 0, 6);
        }

        public void submit() {
            try {
                Date date = DateTimePicker.dateFormat.parse(getSelectedTime());
                if (onDatePickedListener != null) {
                    onDatePickedListener.onDatePicked(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dismissAllowingStateLoss();
        }
    }
}
