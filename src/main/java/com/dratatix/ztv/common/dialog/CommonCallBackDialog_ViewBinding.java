/*
 * Generated binder for CommonCallBackDialog. It assigns the title, content and button views from a
 * source view, and it hooks both buttons to the dialog's onClick, which then runs the matching
 * button handler. The binder keeps the dialog and both button views so that unbind can null the
 * fields and detach the listeners. A second unbind throws, because target is already null.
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

public class CommonCallBackDialog_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; its being null is what the double-unbind check tests.
   */
  private CommonCallBackDialog target;

  /**
   * Stored so unbind removes the listener from the same view instance it was set on.
   */
  private View dialogButton1View;

  private View dialogButton2View;

  public CommonCallBackDialog_ViewBinding(final CommonCallBackDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so the dialog fails
    // at bind time rather than at first use.
    target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
    target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
    target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
    target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
    // Fetched once as a plain View so the same instance serves the typed field, the stored
    // reference and the listener.
    view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
    target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
    dialogButton1View = view;
    // Debouncing filters rapid repeat clicks; each click that passes runs the dialog's onClick and
    // so its button listener.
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
    CommonCallBackDialog target = this.target;
    // Prevents clearing twice; target is nulled before the fields so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.DialogTitleText = null;
    target.DialogTitle = null;
    target.DialogContentText = null;
    target.DialogContent = null;
    target.DialogButton1 = null;
    target.DialogButton2 = null;
    target.DialogButton = null;

    // Detaching the listeners drops the anonymous classes holding target, so the button views no
    // longer keep the dialog or its button listeners alive.
    dialogButton1View.setOnClickListener(null);
    dialogButton1View = null;
    dialogButton2View.setOnClickListener(null);
    dialogButton2View = null;
  }
}
