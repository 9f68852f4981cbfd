/*
 * ButterKnife binding for DetailFragment. The constructor finds three views by id in the inflated
 * layout and assigns them to the fragment's fields; unbind clears those fields again.
 */
package com.dratatix.ztv.modules.article.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.htmltextview.HtmlTextView;

public class DetailFragment_ViewBinding implements Unbinder {

  private DetailFragment target;

  public DetailFragment_ViewBinding(DetailFragment target, View source) {
    this.target = target;

    // Throws when a view is missing or has another type; the quoted text names the field in that
    // error.
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", TextView.class);
    target.textContent = Utils.findRequiredViewAsType(source, R.id.textContent, "field 'textContent'", HtmlTextView.class);
    target.loaderContent = Utils.findRequiredViewAsType(source, R.id.loader_content, "field 'loaderContent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DetailFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTitle = null;
    target.textContent = null;
    target.loaderContent = null;
  }

}
