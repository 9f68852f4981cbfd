/*
 * Connects LoadingDialog's @BindView fields and its click handler for ButterKnife. The constructor
 * finds each view by id in the source view, and routes clicks on both buttons to target.onClick
 * through debounced listeners. unbind clears the fields and detaches the listeners, and it may run
 * only once: a second call throws because the target has already been dropped.
 */
package com.dratatix.ztv.common.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class LoadingDialog_ViewBinding implements Unbinder {
    private LoadingDialog target;

    private View viewDialogButton1;
    private View viewDialogButton2;

    /**
     * Each lookup throws when the layout lacks the id or the view has another type, so the
     * inflated layout must contain all seven views.
     */
    public LoadingDialog_ViewBinding(final LoadingDialog target, View source) {
        this.target = target;

        View view;
        target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
        target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
        target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
        target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
        target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
        viewDialogButton1 = view;
        // The debouncing listener drops repeat clicks that come right after a handled one, so a
        // quick double press dismisses once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.DialogButton2, "field 'DialogButton2' and method 'onClick'");
        target.DialogButton2 = Utils.castView(view, R.id.DialogButton2, "field 'DialogButton2'", Button.class);
        viewDialogButton2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.DialogButton = Utils.findRequiredViewAsType(source, R.id.DialogButton, "field 'DialogButton'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LoadingDialog target = this.target;
        // A null target means unbind already ran, so the second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.DialogTitleText = null;
        target.DialogTitle = null;
        target.DialogContentText = null;
        target.DialogContent = null;
        target.DialogButton1 = null;
        target.DialogButton2 = null;
        target.DialogButton = null;

        // Detaching the listeners releases their reference to the dialog held by the retained
        // button views.
        viewDialogButton1.setOnClickListener(null);
        viewDialogButton1 = null;
        viewDialogButton2.setOnClickListener(null);
        viewDialogButton2 = null;
    }
}
