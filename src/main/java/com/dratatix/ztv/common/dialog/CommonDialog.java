/*
 * Builds a simple dialog whose title, message and button labels come from fields read once in
 * onCreate. A section or button is revealed only when its text is non-empty. Clicks on either
 * button arrive at onClick through the generated binding's debounced listeners, and both only
 * dismiss the dialog, so no callback reaches the caller.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratatix.ztv.R;

public class CommonDialog extends ScreenFitDialog {
    @BindView(R.id.DialogTitleText)
    TextView DialogTitleText;
    @BindView(R.id.DialogTitle)
    LinearLayout DialogTitle;
    @BindView(R.id.DialogContentText)
    TextView DialogContentText;
    @BindView(R.id.DialogContent)
    LinearLayout DialogContent;
    @BindView(R.id.DialogButton1)
    Button DialogButton1;
    @BindView(R.id.DialogButton2)
    Button DialogButton2;
    @BindView(R.id.DialogButton)
    LinearLayout DialogButton;

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_simple_layout);
        // Must run after setContentView, since the binding looks up required views in the inflated
        // layout.
        ButterKnife.bind(this);

        // Null or empty text leaves a section at its layout-defined visibility; the same rule
        // holds for each block below.
        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
            DialogContentText.setText(message);
        }
        // Button text is read only here, so a value set after the dialog is created does not
        // change the displayed label.
        if (!TextUtils.isEmpty(button1Text)) {
            DialogButton1.setVisibility(View.VISIBLE);
            DialogButton1.setText(button1Text);
        }
        if (!TextUtils.isEmpty(button2Text)) {
            DialogButton2.setVisibility(View.VISIBLE);
            DialogButton2.setText(button2Text);
        }
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Both branches dismiss; the first goes through dismissDialog, which only calls dismiss.
     */
    @OnClick({R.id.DialogButton1,R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.DialogButton1:
                dismissDialog();
                break;
            case R.id.DialogButton2:
                dismiss();
                break;
        }
    }
}
