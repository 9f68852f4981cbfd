/*
 * Generated binder for CommonDialog. The constructor fills the dialog's view fields from a source
 * view and installs debounced listeners on both buttons that call the dialog's onClick. It keeps
 * the dialog and both button views. unbind uses them to null every field and remove both
 * listeners, and it can succeed only once, because a second call finds target null and throws.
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

public class CommonDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is the state the guard in unbind checks.
   */
  private CommonDialog target;

  /**
   * Held so unbind can remove the listener from the same view it was attached to.
   */
  private View dialogButton1View;

  private View dialogButton2View;

  public CommonDialog_ViewBinding(final CommonDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not the requested type, so the layout must declare
    // every bound id with a matching class.
    target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
    target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
    target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
    target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
    // Looked up once as a plain View and reused for the typed field, the stored reference and the
    // listener.
    view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
    target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
    dialogButton1View = view;
    // The debouncing listener filters rapid repeat clicks before forwarding to the dialog.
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
    CommonDialog target = this.target;
    // Guards against unbinding twice; target is nulled first so any later call stops here.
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
