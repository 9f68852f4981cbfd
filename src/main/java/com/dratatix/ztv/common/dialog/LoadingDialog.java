/*
 * Shows a simple dialog from the loading layout, filling in the title, message and two buttons
 * from text fields set before it is first shown. onCreate inflates the layout and binds the views.
 * It then reveals each part only when its text is non-empty, and both buttons close the dialog.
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

public class LoadingDialog extends ScreenFitDialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which needs these views to exist.
        setContentView(R.layout.dialog_loading_layout);
        ButterKnife.bind(this);

        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            // Here the message view itself is made visible, not the DialogContent container as in
            // ConnectionErrorDialog and NoticeDialog.
            DialogContentText.setVisibility(View.VISIBLE);
            DialogContentText.setText(message);
        }

        if (!TextUtils.isEmpty(button1Text)) {
            DialogButton1.setVisibility(View.VISIBLE);
            DialogButton1.setText(button1Text);
        }

        if (!TextUtils.isEmpty(button2Text)) {
            DialogButton2.setVisibility(View.VISIBLE);
            DialogButton2.setText(button2Text);
        }
    }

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

    private void onButton1Click() {
        dismiss();
    }

    private void onButton2Click() {
        dismiss();
    }

    /**
     * Both buttons end in dismiss, so they differ only in their labels.
     */
    @OnClick({R.id.DialogButton1, R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                onButton1Click();
                break;
            case R.id.DialogButton2:
                onButton2Click();
                break;
        }
    }
}
