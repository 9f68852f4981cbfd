/*
 * Connects AboutFragment's fields to the views of its inflated layout and routes clicks on the
 * logo, submit, check update and share views to AboutFragment.onClick. The constructor looks up
 * each view by id and keeps the four clickable views. unbind clears the fragment's fields and
 * those click listeners, and it may run only once per binding.
 */
package com.dratatix.ztv.modules.about.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  /**
   * Kept only so that unbind can remove the click listeners the constructor set.
   */
  private View aboutLogoView;
  private View submitView;
  private View checkUpdateView;
  private View shareButtonView;

  /**
   * source is the inflated root view, and the fragment's fields are assigned in place.
   */
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    // Required lookups throw when no view has that id or the view has another type, naming the
    // field in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.about_logo, "field 'aboutLogo' and method 'onClick'");
    target.aboutLogo = Utils.castView(view, R.id.about_logo, "field 'aboutLogo'", ImageView.class);
    aboutLogoView = view;
    // The debouncing listener ignores a click that follows another too quickly, so a double tap
    // does not start two update checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.aboutProduct = Utils.findRequiredViewAsType(source, R.id.about_product, "field 'aboutProduct'", TextView.class);
    target.versionTextview = Utils.findRequiredViewAsType(source, R.id.version_textview, "field 'versionTextview'", TextView.class);
    target.macTextview = Utils.findRequiredViewAsType(source, R.id.mac_textview, "field 'macTextview'", TextView.class);
    target.aboutUrl = Utils.findRequiredViewAsType(source, R.id.about_url, "field 'aboutUrl'", TextView.class);
    target.aboutContact = Utils.findRequiredViewAsType(source, R.id.about_contact, "field 'aboutContact'", TextView.class);
    target.aboutDescription = Utils.findRequiredViewAsType(source, R.id.about_description, "field 'aboutDescription'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_update, "field 'checkUpdate' and method 'onClick'");
    target.checkUpdate = Utils.castView(view, R.id.check_update, "field 'checkUpdate'", Button.class);
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "field 'shareButton' and method 'onClick'");
    target.shareButton = Utils.castView(view, R.id.share_button, "field 'shareButton'", Button.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // Clearing target below makes any second call find null and throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that reads these fields sees null instead of views from the destroyed
    // layout.
    target.title = null;
    target.aboutLogo = null;
    target.aboutProduct = null;
    target.versionTextview = null;
    target.macTextview = null;
    target.aboutUrl = null;
    target.aboutContact = null;
    target.aboutDescription = null;
    target.scrollView = null;
    target.submit = null;
    target.checkUpdate = null;
    target.shareButton = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the fragment.
    aboutLogoView.setOnClickListener(null);
    aboutLogoView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
