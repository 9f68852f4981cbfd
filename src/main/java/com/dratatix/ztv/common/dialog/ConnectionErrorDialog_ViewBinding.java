/*
 * Connects ConnectionErrorDialog's @BindView fields and its click handler for ButterKnife. The
 * constructor looks up each view by id in the source view and fails if a required view is absent
 * or has the wrong type. It also routes clicks on both buttons to target.onClick. unbind reverses
 * this once: it clears the fields, detaches both click listeners and drops the target, and a
 * second call throws.
 */
package com.dratatix.ztv.common.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class ConnectionErrorDialog_ViewBinding implements Unbinder {
    private ConnectionErrorDialog target;

    private View viewDialogButton1;
    private View viewDialogButton2;

    public ConnectionErrorDialog_ViewBinding(final ConnectionErrorDialog target, View source) {
        this.target = target;

        View view;
        target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
        target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
        target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
        target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
        // Each button is fetched as a plain View first, so the same reference can be cast into the
        // field and also kept for unbind.
        view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
        target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
        viewDialogButton1 = view;
        // DebouncingOnClickListener drops repeat clicks that arrive right after one it has
        // handled, so a quick double press runs onClick once.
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
        target.DialogListView = Utils.findRequiredViewAsType(source, R.id.DialogListView, "field 'DialogListView'", ListView.class);
    }

    @Override
    public void unbind() {
        ConnectionErrorDialog target = this.target;
        // A null target marks a finished unbind, so a second call throws here instead of failing
        // on the cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.DialogTitleText = null;
        target.DialogTitle = null;
        target.DialogContentText = null;
        target.DialogContent = null;
        target.DialogButton1 = null;
        target.DialogButton2 = null;
        target.DialogButton = null;
        target.DialogListView = null;

        // Removing the listeners stops the retained button views from keeping the dialog reachable
        // through the anonymous listener classes.
        viewDialogButton1.setOnClickListener(null);
        viewDialogButton1 = null;
        viewDialogButton2.setOnClickListener(null);
        viewDialogButton2 = null;
    }
}
