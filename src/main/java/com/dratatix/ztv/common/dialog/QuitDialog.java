/*
 * Asks the user to confirm leaving the app, using dialog_simple_layout with fixed string resources
 * rather than caller-supplied text. The first button runs the exit path, which picks an
 * AppExitUtils call according to how many activities AppMain's activity manager still tracks. The
 * second button only closes the dialog.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.utils.AppExitUtils;
import com.dratatix.ztv.utils.FormatUtils;

public class QuitDialog extends ScreenFitDialog {

    public QuitDialog(final Context context, final int themeResId) {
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

        // The title, the content and both buttons are always shown, because every label here comes
        // from resources rather than from optional caller text.
        DialogTitle.setVisibility(View.VISIBLE);
        DialogContent.setVisibility(View.VISIBLE);
        DialogTitleText.setText(FormatUtils.formatStringRes(getContext(), R.string.exit_title));
        DialogContentText.setText(getContext().getString(R.string.exit_dialog_content));
        DialogButton1.setText(getContext().getString(R.string.exit_app));
        DialogButton2.setText(getContext().getString(R.string.exit_button));
        DialogButton1.setVisibility(View.VISIBLE);
        DialogButton2.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.DialogButton1, R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                exitApp();
                break;
            case R.id.DialogButton2:
                dismiss();
                break;
        }
    }

    /**
     * The activity reference is taken before dismissing and is then handed to whichever exit call
     * runs.
     */
    private void exitApp() {
        BaseActivity activity = (BaseActivity) getActivity();
        dismiss();

        AppMain m = AppMain.getInstance();
        // With one or more tracked activities, only exitApp runs. With an empty list, exitAppFully
        // runs first and killProcessDelayed follows it.
        if (m.getActivityManager().getActivities().size() > 0) {
            AppExitUtils.exitApp(activity);
        } else {
            AppExitUtils.exitAppFully(activity);
            AppExitUtils.killProcessDelayed();
        }
    }
}
