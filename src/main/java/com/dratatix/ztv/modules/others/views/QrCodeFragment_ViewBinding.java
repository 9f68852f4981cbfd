/*
 * Connects QrCodeFragment to its layout: the constructor finds the QR image, page title, QR text
 * and URL views in source, stores them in the fragment's fields, and routes QR image clicks to the
 * fragment's onClick. unbind undoes both and may run only once, since a second call throws.
 */
package com.dratatix.ztv.modules.others.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class QrCodeFragment_ViewBinding implements Unbinder {
  private QrCodeFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's field has been cleared.
   */
  private View qrPayImageView;

  public QrCodeFragment_ViewBinding(final QrCodeFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes the lookup throw with the field named in the
    // message.
    view = Utils.findRequiredView(source, R.id.qrPayImage, "field 'qrPayImage' and method 'onClick'");
    target.qrPayImage = Utils.castView(view, R.id.qrPayImage, "field 'qrPayImage'", ImageView.class);
    qrPayImageView = view;
    // The debouncing listener collapses repeated clicks that arrive together into one onClick
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", TextView.class);
    target.qrPayText = Utils.findRequiredViewAsType(source, R.id.qrPayText, "field 'qrPayText'", TextView.class);
    target.qrPayUrl = Utils.findRequiredViewAsType(source, R.id.qrPayUrl, "field 'qrPayUrl'", TextView.class);
  }

  @Override
  public void unbind() {
    QrCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind fails at the check above.
    this.target = null;

    target.qrPayImage = null;
    target.pageTitle = null;
    target.qrPayText = null;
    target.qrPayUrl = null;

    qrPayImageView.setOnClickListener(null);
    qrPayImageView = null;
  }
}
