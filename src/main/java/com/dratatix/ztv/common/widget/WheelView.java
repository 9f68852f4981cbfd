/*
 * Draws the items as rows centred on the current one. D-pad up and down go through move, which
 * changes the position and reports it to the listener. onMeasure sizes the view for the widest
 * item, the label and showCount rows. onDraw draws half of showCount rows on each side of the
 * current row, wrapping around when cyclic.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

/**
 * One column of DateTimePicker: a list of items with the current one in the middle, moved with
 * D-pad up and down. Positions index the items array.
 */
public class WheelView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(WheelView wheel, int oldPosition, int newPosition, String[] items);
    }

    /**
     * Empty until setItems; onDraw draws nothing while it is empty.
     */
    private String[] items = new String[0];
    private String label;
    private int currentPosition;
    /**
     * onDraw uses half of this, rounded down, as the number of rows on each side: 5 gives two
     * above and two below.
     */
    private int showCount = 5;
    private boolean cyclic;
    private OnValueChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
    }

    public void setItems(String[] items) {
        this.items = items;
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * Not range-checked and not reported to the listener; only key moves notify.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        requestLayout();
    }

    /**
     * Size in sp.
     */
    public void setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True only when move changed the position, so at either end of a non-cyclic wheel the key
        // goes on to normal handling, which can move focus to the next column.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && move(-1)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && move(1)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps the position; past either end it wraps when cyclic and stays otherwise.
     */
    private boolean move(int delta) {
        int count = items.length;
        int position = currentPosition + delta;
        if (cyclic && count > 0) {
            // With 24 items, 23 + 1 wraps to 0 and 0 - 1 wraps to 23; with no items, a cyclic
            // wheel falls into the else branch and does not move.
            position = (position + count) % count;
        } else if (position < 0 || position >= count) {
            return false;
        }
        int oldPosition = currentPosition;
        setCurrentPosition(position);
        if (listener != null) {
            listener.onValueChanged(this, oldPosition, position, items);
        }
        return true;
    }

    private int lineHeight() {
        // Each row is 1.4 times the font spacing.
        return (int) (paint.getFontSpacing() * 1.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String item : items) {
            width = Math.max(width, paint.measureText(item));
        }
        if (label != null) {
            // The label is drawn to the right of the centred item, so twice its width keeps the
            // item centred with room for it; lineHeight is added below as extra margin.
            width += paint.measureText(label) * 2;
        }
        setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight() + lineHeight(), widthMeasureSpec),
                resolveSize(showCount * lineHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.length;
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        // The baseline is moved down by half of ascent plus descent (ascent is negative), so the
        // text sits in the vertical middle.
        float centerY = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        int half = showCount / 2;
        for (int i = -half; i <= half; i++) {
            int position = currentPosition + i;
            if (cyclic) {
                // The double modulo also wraps negative positions: with 12 items, -2 gives (-2 +
                // 12) % 12 = 10.
                position = ((position % count) + count) % count;
            } else if (position < 0 || position >= count) {
                continue;
            }
            boolean current = i == 0;
            // The current row is blue while the wheel has focus and white otherwise; the other
            // rows are light grey.
            paint.setColor(current ? (isFocused() ? Color.rgb(30, 136, 229) : Color.WHITE) : Color.LTGRAY);
            paint.setFakeBoldText(current);
            canvas.drawText(items[position], centerX, centerY + i * lineHeight(), paint);
        }
        if (label != null) {
            paint.setColor(Color.WHITE);
            paint.setFakeBoldText(false);
            // The label's centre goes half the current item's width plus half the label's width
            // plus 4 px right of the centre; Math.min keeps the index at or below the last item.
            canvas.drawText(label, centerX + paint.measureText(items[Math.min(currentPosition, count - 1)]) / 2f
                    + paint.measureText(label) / 2f + 4, centerY, paint);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraws so the colour of the current row follows focus.
        invalidate();
    }
}
