/*
 * Connects ProgressDialog's annotated fields to the views of its inflated layout and routes both
 * button clicks to its onClick. ButterKnife.bind in the dialog's onCreate constructs it by name.
 * The constructor fills every field, and unbind undoes that work once by clearing the fields and
 * the click listeners.
 */
package com.dratatix.ztv.common.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class ProgressDialog_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and that null marks the bindings as already cleared.
   */
  private ProgressDialog target;

  /**
   * The two button views are kept so unbind can detach the click listeners installed on them.
   */
  private View dialogButton1View;
  private View dialogButton2View;

  public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup requires a view with this id and type to be present. The quoted text names the
    // field in the failure message when the view is missing or has the wrong type.
    target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
    target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
    target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
    target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
    target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
    dialogButton1View = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.DialogButton2, "field 'DialogButton2' and method 'onClick'");
    target.DialogButton2 = Utils.castView(view, R.id.DialogButton2, "field 'DialogButton2'", Button.class);
    dialogButton2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.DialogButton = Utils.findRequiredViewAsType(source, R.id.DialogButton, "field 'DialogButton'", LinearLayout.class);
    target.DialogProgressBar = Utils.findRequiredViewAsType(source, R.id.DialogProgressBar, "field 'DialogProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ProgressDialog target = this.target;
    // A second unbind fails at once instead of running again on bindings that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.DialogTitleText = null;
    target.DialogTitle = null;
    target.DialogContentText = null;
    target.DialogContent = null;
    target.DialogButton1 = null;
    target.DialogButton2 = null;
    target.DialogButton = null;
    target.DialogProgressBar = null;

    // Removing the listeners stops them from holding the dialog after unbinding.
    dialogButton1View.setOnClickListener(null);
    dialogButton1View = null;
    dialogButton2View.setOnClickListener(null);
    dialogButton2View = null;
  }
}
