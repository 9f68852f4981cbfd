/*
 * A RelativeLayout row whose selected state ignores setSelected while the device is in touch mode.
 * PickerListView marks rows through setSelectedDirect instead, so it alone decides which row looks
 * selected there.
 */
package com.dratatix.ztv.modules.player.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FunctionItemBaseView extends RelativeLayout {

    public FunctionItemBaseView(Context context) {
		super(context);

	}
	
	public FunctionItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public FunctionItemBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}


    /**
     * Skips the touch-mode check in setSelected below.
     */
    public final void setSelectedDirect(boolean b) {
        super.setSelected(b);
    }


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}


	/**
	 * Outside touch mode, selection state passes through as usual.
	 */
	@Override
	public void setSelected(boolean b) {
    	if (!isInTouchMode()) {
	    	super.setSelected(b);
    	}
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

    }
}
