/*
 * Works out how large to draw a video frame from the parent's measure specs, the video's pixel
 * size, its sample aspect ratio, its rotation and an aspect mode. The setters only store values,
 * so they must be called before onMeasure for the new values to count. onMeasure writes its result
 * into measuredWidth and measuredHeight, which the two getters then return. When the video size is
 * not yet known (either side zero or less), the result is simply what View.getDefaultSize gives
 * for each spec.
 */
package com.dratatix.ztv.modules.player.views.channel;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {
    private WeakReference<View> viewRef;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio parts; they scale the frame ratio only in the default case of the
     * both-AT_MOST branch, and only when both are positive.
     */
    private int sarNum;
    private int sarDen;
    private int measuredHeight;
    private int measuredWidth;
    /**
     * Degrees; only 90 and 270 change anything: they swap the two specs and turn the fixed 16:9
     * and 4:3 ratios into 9:16 and 3:4.
     */
    private int rotation;
    /**
     * 0, 4 and 5 fit the frame inside the box, 1 makes it cover the box, 3 passes the specs
     * through, and any other value fits but never grows past the video's own size.
     */
    private int aspectMode = 0;

    public AspectRatioMeasurer(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    public void setRotation(int degree) {
        rotation = degree;
    }

    /**
     * Results are stored rather than returned, so getMeasuredWidth and getMeasuredHeight are only
     * meaningful after this runs. Only the both-AT_MOST branch looks at aspectMode and the sample
     * ratio; the other branches keep the plain videoWidth:videoHeight shape.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rotation == 90 || rotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }
        // These defaults are kept when the video size is unknown; the aspect branches below
        // overwrite them.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectMode == 3) {
            // Mode 3 keeps the measure specs unchanged
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // Example: specs at most 1920x1080 (ratio 1.78), video 720x576 with sample ratio
            // 16:15, giving a display ratio of 1.25 * 16/15 = 1.33, which is narrower than the
            // box.
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (aspectMode) {
                    case 4:
                        displayAspectRatio = (float) 16 / (float) 9;
                        if (rotation == 90 || rotation == 270)
                            displayAspectRatio = (float) 9 / (float) 16;
                        break;
                    case 5:
                        displayAspectRatio = (float) 4 / (float) 3;
                        if (rotation == 90 || rotation == 270)
                            displayAspectRatio = (float) 3 / (float) 4;
                        break;
                    default:
                        displayAspectRatio = (float) videoWidth / (float) videoHeight;
                        if (sarNum > 0 && sarDen > 0)
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        break;
                }
                // True when the frame is relatively wider than the box, so width is the side that
                // limits a fit.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (aspectMode) {
                    case 0:
                    case 4:
                    case 5:
                        // The limiting side fills the box. In the example, height = 1080 and width
                        // = (int)(1080 * 1.33) = 1440.
                        if (shouldBeWider) {
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case 1:
                        // The other side fills instead, so one side spills past the box. In the
                        // example, width = 1920 and height = (int)(1920 / 1.33) = 1440.
                        if (shouldBeWider) {
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        } else {
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    default:
                        // Like a fit, but capped at the native size. In the example, height =
                        // min(576, 1080) = 576 and width = 768.
                        if (shouldBeWider) {
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        // Saved for the getters; the aspect branches never read these values back.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }
}
