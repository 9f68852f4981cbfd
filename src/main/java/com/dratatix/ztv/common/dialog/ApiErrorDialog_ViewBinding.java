/*
 * Wires ApiErrorDialog's view fields to views found in a source view and routes clicks on both
 * buttons to the dialog's onClick. The constructor runs when ButterKnife.bind is called on the
 * dialog. unbind reverses every assignment and removes both listeners. It can succeed only once,
 * because it clears target first and a second call then throws.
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

public class ApiErrorDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks bindings that are already cleared.
   */
  private ApiErrorDialog target;

  /**
   * Kept so unbind can detach the listener from exactly the view it was attached to.
   */
  private View dialogButton1View;

  private View dialogButton2View;

  public ApiErrorDialog_ViewBinding(final ApiErrorDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout or the view is not a TextView, so field types and
    // layout must agree.
    target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
    target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
    target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
    target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
    // The view is fetched untyped once so that the same instance can be cast for the field,
    // remembered for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
    target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
    dialogButton1View = view;
    // The debouncing base class filters rapid repeat clicks before doClick forwards them to the
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.DialogButton2, "field 'DialogButton2' and method 'onClick'");
    target.DialogButton2 = Utils.castView(view, R.id.DialogButton2, "field 'DialogButton2'", Button.class);
    dialogButton2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.DialogButton = Utils.findRequiredViewAsType(source, R.id.DialogButton, "field 'DialogButton'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ApiErrorDialog target = this.target;
    // Guards against a double unbind; target is cleared before the fields so the check holds on
    // any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.DialogTitleText = null;
    target.DialogTitle = null;
    target.DialogContentText = null;
    target.DialogContent = null;
    target.DialogButton1 = null;
    target.DialogButton2 = null;
    target.DialogButton = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views stop
    // referencing the dialog.
    dialogButton1View.setOnClickListener(null);
    dialogButton1View = null;
    dialogButton2View.setOnClickListener(null);
    dialogButton2View = null;
  }
}
