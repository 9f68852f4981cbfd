/*
 * Offers to restart the app, showing caller-supplied title, message and button text in
 * dialog_simple_layout. The first button relaunches the package's launch activity and finishes the
 * current one. The second button only closes the dialog.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;

public class RestartDialog extends ScreenFitDialog {

    public RestartDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    @BindView(R.id.DialogTitle)
    LinearLayout DialogTitle;
    @BindView(R.id.DialogTitleText)
    TextView DialogTitleText;
    @BindView(R.id.DialogContent)
    LinearLayout DialogContent;
    @BindView(R.id.DialogContentText)
    TextView DialogContentText;
    @BindView(R.id.DialogButton)
    LinearLayout DialogButton;
    @BindView(R.id.DialogButton1)
    Button DialogButton1;
    @BindView(R.id.DialogButton2)
    Button DialogButton2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_simple_layout);
        ButterKnife.bind(this);

        // Each section is made visible only when its inherited text is non-empty. Otherwise the
        // section keeps the visibility set in the layout, so an unset button is never forced on.
        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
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

    @OnClick({R.id.DialogButton1, R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                restartApp();
                break;
            case R.id.DialogButton2:
                onButton2Click();
                break;
        }
    }

    /**
     * This closes the dialog without restarting anything.
     */
    private void onButton2Click() {
        dismiss();
    }

    /**
     * The dialog is dismissed first. If an activity is available, the package's launch intent is
     * started with FLAG_ACTIVITY_CLEAR_TOP, so a running instance of that activity in the task has
     * the activities above it closed. The current activity then finishes. With no activity,
     * nothing is relaunched.
     */
    private void restartApp() {
        dismiss();
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
