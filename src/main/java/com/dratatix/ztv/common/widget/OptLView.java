/*
 * LinearLayout that can size itself from its children. setListViewBasedOnChildren inflates and
 * measures every adapter row unconstrained, then sets this layout's width to the widest row. When
 * measureByChildren is true, onMeasure takes its width from an EXACTLY spec, or from the widest
 * child under AT_MOST, and keeps its previous measured height. Otherwise it measures as a plain
 * LinearLayout.
 */
package com.dratatix.ztv.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class OptLView extends LinearLayout {

    private int childWidthHint = 0;
    private boolean measureByChildren = false;

    public OptLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public OptLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * getView is given no convertView, so each row is a new view; measure(0, 0) is UNSPECIFIED on
     * both axes. An empty adapter gives width 0. getLayoutParams must be non-null, so the layout
     * needs layout params before this is called.
     */
    public void setListViewBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int maxWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View itemView = listAdapter.getView(i, null, this);
            itemView.measure(0, 0);
            int width = itemView.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Height comes from the last measure pass and is 0 if this view has not been measured yet.
        params.height = getMeasuredHeight();
        params.width = maxWidth;
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureByChildren) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = 0;
            // Height is kept from the previous measurement and ignores heightMeasureSpec.
            int height = getMeasuredHeight();

            if (widthMode == MeasureSpec.EXACTLY) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            } else if (widthMode == MeasureSpec.AT_MOST) {
                int n = getChildCount();
                int childHeight = 0;
                for (int i = 0; i < n; i++) {
                    View childView = getChildAt(i);
                    measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                    width = Math.max(width, childView.getMeasuredWidth());
                    // childHeight ends as the last child's height. For example, children 120x40
                    // and 200x60 are all remeasured to 200x60; under UNSPECIFIED the width stays
                    // 0.
                    childHeight = childView.getMeasuredHeight();
                }
                int widthExactly = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int heightExactly = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

                for (int i = 0; i < n; i++) {
                    View childView = getChildAt(i);
                    childView.measure(widthExactly, heightExactly);
                }
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
