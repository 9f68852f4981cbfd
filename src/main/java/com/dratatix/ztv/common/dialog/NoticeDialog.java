/*
 * Shows a notice with a scrollable message and up to two buttons, and reports its outcome by
 * posting an ApiResultEvent with code 261 on the default EventBus. onCreate reveals title, message
 * and buttons only when their texts are set, and show then caps the message area's height. Button
 * 1 posts the event without closing the dialog, and button 2 opens WebViewActivity with the URL
 * from setUrl. Every dismiss posts the event again, so one notice can post it more than once.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.events.ApiResultEvent;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;
import com.dratatix.ztv.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class NoticeDialog extends ScreenFitDialog {

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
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

    /**
     * Set by setUrl and read only by openWebView, which passes it unchanged, even when null, as
     * the "url" extra.
     */
    private String linkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_layout);
        ButterKnife.bind(this);

        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
            // ScrollingMovementMethod lets a message longer than its view be scrolled inside it,
            // which matters once show has capped the container's height.
            DialogContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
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

    /**
     * Runs after super.show() because the views are bound in onCreate, which runs during the first
     * show. measure(0, 0) is unconstrained, so the natural height is compared with 70% of the
     * screen's shorter side. Example: a 720 side gives a 504 limit, and a measured 800 is cut to
     * 504.
     */
    @Override
    public void show() {
        super.show();
        try {
            int screenHeight = ScreenUtils.getScreenMinSize(getContext());
            ViewGroup.LayoutParams layoutParams = DialogContent.getLayoutParams();
            DialogContent.measure(0, 0);
            double measuredHeight = DialogContent.getMeasuredHeight();
            if (measuredHeight > screenHeight * 0.7) {
                layoutParams.height = (int) (screenHeight * 0.7);
                DialogContent.setLayoutParams(layoutParams);
            }
            // Focus goes to button 1 after resizing. Any exception in this block is printed, and
            // the dialog stays shown at its uncapped size.
            DialogButton1.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConfirmClick() {
        EventBus.getDefault().post(new ApiResultEvent(261));
    }

    /**
     * Does nothing when getActivity() returns null. If starting the activity throws, the event is
     * posted instead, as on confirm.
     */
    private void openWebView() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            try {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", linkUrl);
                activity.startActivity(intent);
            } catch (Exception e) {
                EventBus.getDefault().post(new ApiResultEvent(261));
            }
        }
    }

    @Override
    public void dismiss() {
        // The event is posted after super.dismiss on every close, whether it came from code or
        // from the user.
        super.dismiss();
        EventBus.getDefault().post(new ApiResultEvent(261));
    }

    public void setUrl(String url) {
        this.linkUrl = url;
    }

    /**
     * Reached through the debounced listeners set in the view binding.
     */
    @OnClick({R.id.DialogButton1, R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                onConfirmClick();
                break;
            case R.id.DialogButton2:
                openWebView();
                break;
        }
    }
}
