/*
 * Shows a modal progress dialog with a title, a percentage label, up to two buttons and a progress
 * bar, built from dialog_download_layout. Callers may set the maximum and current progress before
 * the dialog is created. onCreate copies the stored values into the bar, and setProgress then
 * keeps the bar, the label and the stored value in step. Both buttons only dismiss the dialog.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratatix.ztv.R;

import java.util.Locale;

public class ProgressDialog extends ScreenFitDialog {

    public ProgressDialog(final Context context, final int themeResId) {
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
    @BindView(R.id.DialogProgressBar)
    ProgressBar DialogProgressBar;

    /**
     * The views exist only after bind, so the inherited title, message and button text are applied
     * here. Each part is made visible only when its text is non-empty. The label is written last
     * with the percent string, so with progress 42 it reads 42% even when a message was set just
     * before.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_download_layout);
        ButterKnife.bind(this);

        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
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
        DialogProgressBar.setMax(maxProgress);
        DialogProgressBar.setProgress(progress);
        DialogContentText.setText(String.format(Locale.US, "%d%%", progress));
    }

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

    private void onButton1Click() {
        dismiss();
    }

    private void onButton2Click() {
        dismiss();
    }


    /**
     * These hold values set before onCreate so they can reach the bar. With both at zero the bar
     * starts empty and the label reads 0%.
     */
    private int maxProgress = 0;
    private int progress = 0;

    /**
     * The value is only stored and is applied in onCreate, so it must be set before the dialog is
     * created to affect the bar.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * The null checks let this run before onCreate binds the views. The value is still stored for
     * onCreate to apply.
     */
    public void setProgress(final int progress) {
        if (DialogProgressBar != null) {
            DialogProgressBar.setProgress(progress);
        }
        if (DialogContentText != null) {
            DialogContentText.setText(String.format(Locale.US, "%d%%", progress));
        }
        this.progress = progress;
    }

    /**
     * When the views are bound, this writes into the same label that setProgress fills, so the
     * next progress update replaces this text.
     */
    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        if(DialogContentText != null) {
            DialogContentText.setText(message);
        }
    }
}
