/*
 * Widens the dialog window to ninety percent of the screen's shorter side each time a layout
 * resource is set. It also finds the hosting activity by walking the context's wrapper chain.
 */
package com.dratatix.ztv.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dratatix.ztv.utils.ScreenUtils;

/**
 * Dialog sized to the screen each time content is set. Title, message and both button texts are only
 * stored here for subclasses to show.
 */
public class ScreenFitDialog extends Dialog {
    /**
     * Zero means the window keeps its own size for that dimension, because setContentView writes a
     * dimension only when it is positive.
     */
    private int dialogWidth = 0, dialogHeight = 0;

    protected CharSequence
            title,
            message;

    protected String button1Text, button2Text;


    public ScreenFitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        // The min of the two sizes is just the shorter side, so portrait and landscape give the
        // same width: 1920x1080 gives 1080 * 0.9 = 972, truncated by the int cast.
        dialogWidth = (int) (Math.min(ScreenUtils.getScreenMaxSize(getContext()),
                ScreenUtils.getScreenMinSize(getContext())) * 0.9);

        // Sizing runs after super.setContentView. It is skipped when getWindow returns null.
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            if (dialogWidth > 0) {
                lp.width = dialogWidth;
            }
            if (dialogHeight > 0) {
                lp.height = dialogHeight;
            }
            w.setAttributes(lp);
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found, and returns null for
     * any other kind of context.
     */
    public Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public Activity getActivity() {
        return findActivity(getContext());
    }

    @Override
    public void setTitle(int titleId) {
        // The resolved string is only stored, not passed on to Dialog's own title handling.
        title = getContext().getString(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessageResId(int messageId) {
        message = getContext().getString(messageId);
    }

    public void setButton1Text(String str) {
        button1Text = str;
    }

    public void setButton2Text(String str) {
        button2Text = str;
    }
}
