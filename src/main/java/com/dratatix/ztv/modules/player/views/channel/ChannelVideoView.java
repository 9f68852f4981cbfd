package com.dratatix.ztv.modules.player.views.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dratatix.ztv.services.MediaPlayerService;
import com.dratatix.ztv.settings.SettingsManager;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player's video. Each path opens a new player made for the decoder, quality, buffer and audio
 * settings, bound to the render view, which is sized for the aspect mode. A path without a scheme
 * is a local file and is read through FileMediaDataSource. For background play the player is
 * handed to MediaPlayerService.
 */
public class ChannelVideoView extends FrameLayout {
    private final VideoRenderView renderView;
    private VideoRenderView.RenderHolder renderHolder;
    private IMediaPlayer mediaPlayer;
    private String path;

    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;

    public ChannelVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new SurfaceRenderView(context);
        renderView.addRenderCallback(new VideoRenderView.RenderCallback() {
            @Override
            public void onSurfaceCreated(VideoRenderView.RenderHolder holder) {
                renderHolder = holder;
                if (mediaPlayer != null) {
                    holder.bindMediaPlayer(mediaPlayer);
                }
            }

            @Override
            public void onSurfaceChanged(VideoRenderView.RenderHolder holder, int format, int width, int height) {
            }

            @Override
            public void onSurfaceSizeChanged(VideoRenderView.RenderHolder holder, int width, int height) {
            }
        });
        addView(renderView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        renderView.setAspectRatio(SettingsManager.getInstance().getVideoMode());
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        if (path == null) {
            return;
        }
        release(false);
        mediaPlayer = createPlayer(SettingsManager.getInstance().getVideoDecoder());
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        try {
            if (path.contains("://")) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(new FileMediaDataSource(new File(path)));
            }
        } catch (IOException e) {
            onErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        if (renderHolder != null) {
            renderHolder.bindMediaPlayer(mediaPlayer);
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Decoders 0 (auto), 1 (HD+) and 2 (HD) decode in hardware, 1 and auto HEVC too; 3 (SW) decodes
     * in software. There is no player but ijkplayer here, so 4 (Exo) decodes as auto.
     */
    private IMediaPlayer createPlayer(int decoder) {
        SettingsManager settings = SettingsManager.getInstance();
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decoder == 3 ? 0 : 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", decoder == 2 || decoder == 3 ? 0 : 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", settings.isUsingOpenSlEs() ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", settings.getPixelFormatCode());
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", settings.getVideoBufferSize() * 1024L);
        return player;
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * With clearTargetState the path is forgotten too, so a decoder or quality change opens
     * nothing.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (clearTargetState) {
            path = null;
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return SettingsManager.getInstance().isBackgroundPlayEnabled();
    }

    public void enterBackground() {
        MediaPlayerService.startPlayerService(getContext());
        MediaPlayerService.setPlayer(mediaPlayer);
    }

    public void stopBackgroundPlay() {
        MediaPlayerService.setPlayer(null);
        getContext().stopService(MediaPlayerService.createIntent(getContext()));
    }

    /**
     * The decoder and the quality are options of the player, so the path is opened again with a
     * new one.
     */
    public void restartWithDecoder() {
        openVideo();
    }

    public void applyVideoQuality() {
        openVideo();
    }

    public void setAspectRatio(int aspectRatio) {
        renderView.setAspectRatio(aspectRatio);
    }
}
