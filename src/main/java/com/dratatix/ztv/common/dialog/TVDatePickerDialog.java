/*
 * A date picker for TV that gives BaseDatePickerDialog its layout and picker id, wires a confirm
 * button, and applies a dialog style. Pressing OK calls onConfirm with the root view, and onSubmit
 * forwards to the picker view's submit.
 */
package com.dratatix.ztv.common.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratatix.ztv.R;

public class TVDatePickerDialog extends BaseDatePickerDialog {

    public static TVDatePickerDialog create() {
        return createWithArguments(null);
    }

    public static TVDatePickerDialog createWithArguments(Bundle args) {
        TVDatePickerDialog dialog = new TVDatePickerDialog();
        // Always gives the fragment a non-null arguments bundle, so create() and
        // createWithArguments(null) behave alike.
        dialog.setArguments(args != null ? args : new Bundle());
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pickerview_tv_date;
    }

    @Override
    protected int getPickerViewId() {
        return R.id.tv_time_picker;
    }

    private TextView okButton;

    @Override
    protected void initViews(final View rootView) {
        okButton = (TextView) rootView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(rootView);
            }
        });
        okButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the text color with focus so the button stays readable when remote
                // navigation lands on it.
                okButton.setTextColor(hasFocus ? Color.WHITE : Color.BLACK);
            }
        });
    }

    @Override
    protected void onSubmit(){
        pickerView.submit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal DialogFragment style, and the theme takes effect because it is set
        // before the dialog is built.
        setStyle(0, R.style.Widget_Leanback_CircleDialog);
    }
}
