/*
 * Shows a list of strings one at a time in a TextSwitcher, sliding each new line up into place. A
 * Handler message loop does the timing: message 0 shows the next string and schedules itself again
 * after stillTime, and message 1 cancels the pending tick. setAnimTime installs the view factory
 * and the animations, and setTextStillTime creates the handler, so both must come before
 * startScrolling or stopScrolling.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dratatix.ztv.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 垂直显示TextView.
 */
public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Handler handler;

    private long stillTime;
    private float textSize = 16;
    private int paddingVertical = 5;
    private int paddingLeft = 5;
    private int paddingRight = 5;
    private int textColor = Color.BLACK;

    private Context context;
    private OnItemClickListener itemClickListener;
    private ArrayList<String> textList;
    //TextView的位置
    private int currentIndex = -1;

    private boolean running;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textList = new ArrayList<>();
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX in makeView, so it is
        // scaled only once.
        textSize = getResources().getDimensionPixelSize(R.dimen.sp_26);
        paddingLeft = getResources().getDimensionPixelSize(R.dimen.dp_5);
        paddingRight = getResources().getDimensionPixelSize(R.dimen.dp_5);
        running = false;
    }

    /**
     * The slide distance in pixels equals the duration in milliseconds: 500 moves text in from 500
     * px below and out to 500 px above over 500 ms. setFactory builds the switcher's views through
     * makeView at this point, so an item click listener must be set before this call to be
     * attached.
     */
    public void setAnimTime(long animTime) {
        /* 设置组件工厂 */
        setFactory(this);
        /* 从上一项至当前项向上移动渐入 指定动画效果的持续时间 */
        Animation in = new TranslateAnimation(0, 0, animTime, 0);
        in.setDuration(animTime);
        in.setInterpolator(new AccelerateInterpolator());
        /* 从当前项向上移动至下一项渐出 */
        Animation out = new TranslateAnimation(0, 0, 0, -animTime);
        out.setDuration(animTime);
        out.setInterpolator(new AccelerateInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextStillTime(long stillTime) {
        this.stillTime = stillTime;
        this.handler = new TextSwitchHandler(this);
    }

    private static class TextSwitchHandler extends Handler {

        /**
         * A weak reference, so messages waiting in the queue do not keep the view alive; a message
         * that arrives after the view is collected is dropped.
         */
        private final WeakReference<VerticalTextView> ownerRef;

        private TextSwitchHandler(VerticalTextView vTextView) {
            super();
            this.ownerRef = new WeakReference<VerticalTextView>(vTextView);
        }

        @Override
        public void handleMessage(Message msg) {
            VerticalTextView parent = ownerRef.get();
            if (parent != null) {
                updateText(parent, msg);
            }
            super.handleMessage(msg);
        }

        /**
         * :文字切换handler.
         */
        public void updateText(VerticalTextView parent, Message msg) {
            switch (msg.what) {
                case 0:
                    // Removing pending ticks first keeps at most one tick queued.
                    parent.handler.removeMessages(0);
                    if (parent.textList.size() > 0) {
                        // currentIndex only grows and is wrapped by the list size when used:
                        // starting from -1, the first tick shows item 0, and with three items the
                        // fourth tick shows item 0 again.
                        parent.currentIndex++;
                        parent.setText(parent.textList.get(parent.currentIndex % parent.textList.size()));
                    }
                    // With a single item the text is set once and the loop stops.
                    if (parent.textList.size() > 1) {
                        parent.handler.sendEmptyMessageDelayed(0, parent.stillTime);
                    }
                    break;
                case 1:
                    parent.handler.removeMessages(0);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * :设置文字列表.
     */
    public void setTextList(ArrayList<String> list) {
        // Copies the entries, so later changes to the caller's list have no effect; resetting the
        // index makes the next tick start from the first item.
        textList.clear();
        textList.addAll(list);
        currentIndex = -1;
    }

    /**
     * :开始运行.
     */
    public void startScrolling() {
        // The running flag stops a second call from starting a second chain of ticks.
        if (!running) {
            handler.sendEmptyMessage(0);
            running = true;
        }
    }

    /**
     * :停止运行.
     */
    public void stopScrolling() {
        running = false;
        handler.sendEmptyMessage(1);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ViewSwitcher.ViewFactory#makeView()
     */
    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setMaxLines(1);
        tv.setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (itemClickListener != null) {
            tv.setClickable(true);
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // currentIndex is -1 until the first tick, so a click before any text is shown
                    // reports nothing; otherwise the click reports the index of the text set most
                    // recently.
                    if (itemClickListener != null && textList.size() > 0 && currentIndex != -1) {
                        itemClickListener.onItemClick(currentIndex % textList.size());
                    }
                }
            });
        } else {
            tv.setClickable(false);
        }
        return tv;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

}
