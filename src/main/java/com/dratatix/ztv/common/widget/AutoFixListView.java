/*
 * A ListView subclass that adds nothing of its own: both constructors and measuring defer to
 * ListView.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoFixListView extends ListView {

	private int measureCount = 0;
	
	public AutoFixListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passes 0 as the default style attribute, so no default style is looked up from the theme.
	 */
	public AutoFixListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
