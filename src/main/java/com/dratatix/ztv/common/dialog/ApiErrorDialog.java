/*
 * Builds an error dialog from the simple dialog layout. The title and content sections are
 * revealed only when their text is non-empty, and the first button is always shown with the
 * continue label. Clicks on either button reach onClick through ApiErrorDialog_ViewBinding's
 * debounced listeners, and both simply dismiss the dialog.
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

/**
 * Error dialog whose only action is a continue button. title and message are inherited fields read
 * once in onCreate.
 */
public class ApiErrorDialog extends ScreenFitDialog {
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

    public ApiErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_simple_layout);
        // Binding must follow setContentView, because the generated binding looks up required
        // views in the inflated layout and throws if they are absent.
        ButterKnife.bind(this);

        // A null or empty title leaves the title section at whatever visibility the layout
        // declares; the same rule applies to the message below.
        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
            DialogContentText.setText(message);
        }
        // The label always comes from the continue_button string resource, so the dialog ignores
        // any button1Text value.
        DialogButton1.setText(getContext().getString(R.string.continue_button));
        DialogButton1.setVisibility(View.VISIBLE);
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Either id ends in dismiss(), so the two cases differ only in which method they call.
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
