/*
 * Defines what a video rendering view provides to the player. It accepts video geometry and
 * notifies registered callbacks of surface creation and changes, passing a holder that binds a
 * media player to the surface.
 */
package com.dratatix.ztv.modules.player.views.channel;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoRenderView {
    boolean isValid();

    void setVideoRotation(int degree);

    void setVideoSampleAspectRatio(int width, int height);

    void setVideoSize(int videoWidth, int videoHeight);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    void setAspectRatio(int aspectRatio);

    View getView();

    interface RenderHolder {

        void bindMediaPlayer(IMediaPlayer mp);

        VideoRenderView getVideoView();

    }

    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder);

        void onSurfaceChanged(RenderHolder holder, int format, int width, int height);

        void onSurfaceSizeChanged(RenderHolder holder, int width, int height);
    }
}
