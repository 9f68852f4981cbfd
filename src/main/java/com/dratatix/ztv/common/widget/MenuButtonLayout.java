/*
 * A menu button layout that enlarges its MarqueeText title by 20 percent while selected and runs
 * the title's marquee while onChanged reports focus. setSelected routes selection through
 * updateTitleSize. The inherited onFocusChanged only stores the base flag and does not start the
 * marquee. The title view is looked up lazily by its id on first use. The default size is captured
 * once and then reused for every later resize.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dratatix.ztv.R;

public class MenuButtonLayout extends BaseRelativeLayout {
    public MenuButtonLayout(Context context) {
        super(context);
    }

    public MenuButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuButtonLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // This runs from the base constructor. These fields have no initialisers, so the -1 marker
        // survives construction; giving them one would reset it afterwards.
        defaultTextSize = -1; //reset
        focusedTextSize = -1;
    }

    private MarqueeText titleView;

    private float defaultTextSize;
    private float focusedTextSize;

    private void updateTitleSize(boolean focused){
        if (titleView == null)titleView = (MarqueeText) findViewById(R.id.cardTitle);

        // Layout requests from the parent list are dropped while the size changes, then allowed
        // again. A resize does not itself relayout the list.
        BaseRecyclerView rc = null;
        if(getParent() instanceof BaseRecyclerView){
            rc = (BaseRecyclerView) getParent() ;
        }
        if(rc!=null)rc.setStopLayout(true);

        if(focused){
            // Captured once, in pixels, at the first selection. For example, 20 px becomes 24 px.
            if(defaultTextSize == -1) {
                defaultTextSize = titleView.getTextSize();
                focusedTextSize = (float) (defaultTextSize * 1.2);
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,focusedTextSize);
        } else if (defaultTextSize != -1) {
            // Before the first selection the title still has its own size, not the -1 marker.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultTextSize);
        }
        if(rc!=null)rc.setStopLayout(false);

    }

    @Override
    public void onChanged(boolean focused) {
        super.onChanged(focused);
        if (titleView == null) {
            titleView = (MarqueeText) findViewById(R.id.cardTitle);
        }

        if (focused) {
            titleView.startMarquee();
        } else {
            titleView.stopMarquee();
        }

    }

    @Override
    public void setSelected(boolean selected){
       // The title is resized before the base class records the selection.
       updateTitleSize(selected);
       super.setSelected(selected);
    }
}
