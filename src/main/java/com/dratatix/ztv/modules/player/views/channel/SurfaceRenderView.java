/*
 * Draws the channel video on a SurfaceView whose measured size comes from AspectRatioMeasurer,
 * which is fed by the video size, sample aspect ratio, rotation and aspect mode setters, each
 * followed by a new layout. The view listens to its own SurfaceHolder and passes surface creation
 * and changes to the registered RenderCallbacks. It gives them all one shared RenderHolder,
 * through which a player is bound to the surface.
 */
package com.dratatix.ztv.modules.player.views.channel;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The surface the channel video is drawn into, sized by AspectRatioMeasurer from the video size
 * and the aspect mode. A callback added after the surface exists is told of it at once.
 */
public class SurfaceRenderView extends SurfaceView implements VideoRenderView, SurfaceHolder.Callback {
    private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
    private final List<RenderCallback> callbacks = new ArrayList<>();
    /**
     * True between surfaceCreated and surfaceDestroyed; isValid and addRenderCallback both rely on
     * it.
     */
    private boolean created;

    private final RenderHolder renderHolder = new RenderHolder() {
        @Override
        public void bindMediaPlayer(IMediaPlayer mp) {
            // Binding means setting the player's display to this view's SurfaceHolder.
            mp.setDisplay(getHolder());
        }

        @Override
        public VideoRenderView getVideoView() {
            return SurfaceRenderView.this;
        }
    };

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public boolean isValid() {
        return created;
    }

    @Override
    public void setVideoRotation(int degree) {
        measurer.setRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setVideoSampleAspectRatio(int width, int height) {
        measurer.setSampleAspectRatio(width, height);
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measurer.setVideoSize(videoWidth, videoHeight);
        // setFixedSize makes the surface buffer the video's pixel size, while the view's size on
        // screen comes from the measurer, and the system scales one to the other.
        getHolder().setFixedSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // Without this, a callback added after the surface exists would never hear of it, because
        // surfaceCreated has already passed.
        if (created) {
            callback.onSurfaceCreated(renderHolder);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.setAspectMode(aspectRatio);
        requestLayout();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure must end with setMeasuredDimension; the measurer decides both sizes.
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        created = true;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(renderHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(renderHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Callbacks are not told of destruction; only the flag drops, so callbacks added now wait
        // for the next surfaceCreated.
        created = false;
    }
}
