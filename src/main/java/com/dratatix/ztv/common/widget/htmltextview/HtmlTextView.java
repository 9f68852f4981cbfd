/*
 * Turns an HTML string into styled text with Html.fromHtml, with the given ImageGetter supplying
 * each image and no tag handler, so unknown tags are ignored.
 */
package com.dratatix.ztv.common.widget.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an HTML article body; images come through the given getter.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHtml(String html, Html.ImageGetter imageGetter) {
        setText(Html.fromHtml(html, imageGetter, null));
        // Without LinkMovementMethod the link spans from fromHtml would show but would not react
        // to clicks or key selection.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
