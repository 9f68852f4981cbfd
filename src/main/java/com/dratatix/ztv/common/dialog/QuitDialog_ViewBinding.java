/*
 * Wires QuitDialog's annotated fields to the views of dialog_simple_layout and forwards both
 * button clicks to QuitDialog.onClick. It is created when the dialog calls ButterKnife.bind in
 * onCreate. The constructor performs every lookup and listener registration, and unbind reverses
 * them exactly once.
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

public class QuitDialog_ViewBinding implements Unbinder {
  /**
   * This reference is cleared by unbind, and a null value means the bindings are gone.
   */
  private QuitDialog target;

  /**
   * The two clickable views are remembered only so their listeners can be removed later.
   */
  private View dialogButton1View;
  private View dialogButton2View;

  public QuitDialog_ViewBinding(QuitDialog target, View source) {
    this.target = target;

    View view;
    // A lookup fails with the quoted field name in its message when the id is absent from the
    // layout or the view has a different type.
    target.DialogTitleText = Utils.findRequiredViewAsType(source, R.id.DialogTitleText, "field 'DialogTitleText'", TextView.class);
    target.DialogTitle = Utils.findRequiredViewAsType(source, R.id.DialogTitle, "field 'DialogTitle'", LinearLayout.class);
    target.DialogContentText = Utils.findRequiredViewAsType(source, R.id.DialogContentText, "field 'DialogContentText'", TextView.class);
    target.DialogContent = Utils.findRequiredViewAsType(source, R.id.DialogContent, "field 'DialogContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.DialogButton1, "field 'DialogButton1' and method 'onClick'");
    target.DialogButton1 = Utils.castView(view, R.id.DialogButton1, "field 'DialogButton1'", Button.class);
    dialogButton1View = view;
    // Repeated clicks that arrive before the first one is processed are swallowed, which keeps
    // exitApp from running twice on a double tap.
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
  }

  @Override
  public void unbind() {
    QuitDialog target = this.target;
    // A repeated unbind throws instead of doing nothing, so a double release shows up immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.DialogTitleText = null;
    target.DialogTitle = null;
    target.DialogContentText = null;
    target.DialogContent = null;
    target.DialogButton1 = null;
    target.DialogButton2 = null;
    target.DialogButton = null;

    // The listeners capture the dialog, so they are detached here to release it along with the
    // fields.
    dialogButton1View.setOnClickListener(null);
    dialogButton1View = null;
    dialogButton2View.setOnClickListener(null);
    dialogButton2View = null;
  }
}
