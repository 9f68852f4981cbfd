/*
 * An ImageView that can draw a rectangular stroke border over its image, hidden by default. Border
 * colour and width are kept both in fields and in a shared Paint, and the setters keep the two in
 * step. setShowBorder redraws at once, while colour and width changes appear at the next draw.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingImageView extends ImageView {

    private Rect borderRect = new Rect();
    protected int borderColour = Color.RED;
    /**
     * Stroke width in pixels, 12 by default. The default colour is red.
     */
    protected int borderWidth = 12;
    protected int padding = 2;
    protected boolean showBorder = false;
    protected Paint borderPaint = new Paint();
    private Context context;

    /**
     * All three constructors set up the paint the same way. STROKE style makes drawRect outline
     * the area rather than fill it.
     */
    public LoadingImageView(Context context) {
        super(context);
        borderPaint.setColor(borderColour);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        this.context = context;
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(borderColour);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        this.context = context;
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setColor(borderColour);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        this.context = context;
    }

    public void setColour(int colour) {
        this.borderColour = colour;
        borderPaint.setColor(colour);
    }

    /**
     * Does not invalidate, so the new width shows on the next draw.
     */
    public void setBorderWidth(int width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
    }

    public void setShowBorder(boolean show) {
        this.showBorder = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The image is always drawn first, so the border sits on top of it.
        if (!showBorder) {
            return;
        }
        // A stroke is centred on the rectangle edge, so the rectangle is inset by half its width
        // first and the whole border falls inside the clip bounds.
        canvas.getClipBounds(borderRect);
        // For example, width 12 on a 100 by 100 clip insets the rectangle to 6..94, and the stroke
        // then spans 0..100. With an odd width, integer division leaves half a pixel outside on
        // each side.
        borderRect.top += borderWidth / 2;
        borderRect.left += borderWidth / 2;
        borderRect.right -= borderWidth / 2;
        borderRect.bottom -= borderWidth / 2;
        canvas.drawRect(borderRect, borderPaint);
    }

}
