/*
 * Binds LicenseFragment's fields to views in a given root by id, and fails if a required view is
 * missing or has the wrong type. Clicks on the submit button and the QR image go to target.onClick
 * through debouncing listeners. unbind nulls those fields and removes both listeners, and it can
 * succeed only once.
 */
package com.dratatix.ztv.modules.order.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class LicenseFragment_ViewBinding implements Unbinder {
    private LicenseFragment target;

    /**
     * The two clickable views are kept so unbind can detach their listeners.
     */
    private View qrPayImageView2131230925;
    private View submitView2131230880;

    public LicenseFragment_ViewBinding(final LicenseFragment target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'title'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
        target.cardID = Utils.findRequiredViewAsType(source, R.id.cardID, "field 'cardID'", EditText.class);
        // findRequiredView followed by castView is used here instead of findRequiredViewAsType
        // because the same view also needs a click listener.
        View view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
        target.submit = Utils.castView(view, R.id.submit, "field 'submit'", Button.class);
        submitView2131230880 = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling target.onClick with
        // the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.qrPayText = Utils.findRequiredViewAsType(source, R.id.qrPayText, "field 'qrPayText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.qrPayImage, "field 'qrPayImage' and method 'onClick'");
        target.qrPayImage = Utils.castView(view, R.id.qrPayImage, "field 'qrPayImage'", ImageView.class);
        qrPayImageView2131230925 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LicenseFragment target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.textView = null;
        target.cardID = null;
        target.submit = null;
        target.qrPayText = null;
        target.qrPayImage = null;

        // Removing the listeners stops the views from reaching the fragment through the captured
        // target.
        submitView2131230880.setOnClickListener(null);
        submitView2131230880 = null;
        qrPayImageView2131230925.setOnClickListener(null);
        qrPayImageView2131230925 = null;
    }
}
