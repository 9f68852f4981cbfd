/*
 * Binds SelectDiskDialog's view fields to views found by id under a source view, and routes clicks
 * on both dialog buttons to the target's onClick. unbind reverses all of it. The constructor must
 * run before unbind, and unbind may run only once.
 */
package com.dratatix.ztv.common.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class SelectDiskDialog_ViewBinding implements Unbinder {
    private SelectDiskDialog target;

    private View viewDialogButton1;
    private View viewDialogButton2;

    public SelectDiskDialog_ViewBinding(SelectDiskDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has a different type, so a
        // layout missing any of these ids fails when binding rather than later.
        target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
        target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
        target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
        target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
        target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
        // The view is kept here so unbind can still remove its listener after the target's field
        // has been nulled.
        viewDialogButton1 = view;
        // The debouncing listener ignores clicks that arrive before its re-enable step is posted
        // back to the main thread, so a double press reaches onClick once.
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
        target.loaderContent = Utils.findRequiredViewAsType(source, R.id.loader_content, "field 'loaderContent'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SelectDiskDialog target = this.target;
        // Nulling target before clearing makes a second unbind throw instead of clearing again.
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
        target.loaderContent = null;

        // Removing the listeners drops the anonymous classes' hold on the target, so the buttons
        // no longer keep the dialog reachable.
        viewDialogButton1.setOnClickListener(null);
        viewDialogButton1 = null;
        viewDialogButton2.setOnClickListener(null);
        viewDialogButton2 = null;
    }
}
