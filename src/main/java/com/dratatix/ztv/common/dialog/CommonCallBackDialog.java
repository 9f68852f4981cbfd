/*
 * Builds a two-button dialog in which each button can carry a caller-supplied
 * DialogInterface.OnClickListener. Callers give a button its text and listener through setButton1
 * or setButton2. onCreate reads the texts once and reveals only the buttons with non-empty text.
 * Clicks arrive from the generated binding at onClick, which hands them to handleButton1 or
 * handleButton2. Each handler calls its listener if one is set, and otherwise dismisses the
 * dialog.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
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

public class CommonCallBackDialog extends ScreenFitDialog {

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

    public CommonCallBackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Null means the matching button just dismisses the dialog; a non-null listener replaces that
     * behaviour entirely.
     */
    private DialogInterface.OnClickListener button1Listener;
    private DialogInterface.OnClickListener button2Listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_simple_layout);
        // Must follow setContentView, because the binding looks up required views in the inflated
        // layout.
        ButterKnife.bind(this);

        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
            DialogContentText.setText(message);
        }
        // A button appears only when its text is non-empty, so a listener set with empty text is
        // never reachable.
        if (!TextUtils.isEmpty(button1Text)) {
            DialogButton1.setVisibility(View.VISIBLE);
            DialogButton1.setText(button1Text);
        }
        if (!TextUtils.isEmpty(button2Text)) {
            DialogButton2.setVisibility(View.VISIBLE);
            DialogButton2.setText(button2Text);
        }
    }


    private void handleButton1() {
        if (button1Listener != null) {
            // The dialog is not dismissed when a listener exists, so the listener must call
            // dismiss itself if it wants the dialog closed. The which argument is 0 for both
            // buttons.
            button1Listener.onClick(this, 0);
        } else {
            dismiss();
        }
    }

    private void handleButton2() {
        if (button2Listener != null) {
            button2Listener.onClick(this, 0);
        } else {
            dismiss();
        }
    }


    /**
     * The text takes effect only if set before onCreate runs. The listener is read at click time,
     * so a later call changes behaviour but not the displayed label.
     */
    public void setButton1(String button1Text, DialogInterface.OnClickListener button1Listener) {
        this.button1Text = button1Text;
        this.button1Listener = button1Listener;
    }

    public void setButton2(String button2Text, DialogInterface.OnClickListener button2Listener) {
        this.button2Text = button2Text;
        this.button2Listener = button2Listener;
    }

    /**
     * Reached through the debounced listeners that CommonCallBackDialog_ViewBinding installs on
     * both buttons.
     */
    @OnClick({R.id.DialogButton1,R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                handleButton1();
                break;
            case R.id.DialogButton2:
                handleButton2();
                break;
        }
    }
}
