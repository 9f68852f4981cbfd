package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (the library and its native code are not served). It
 * decodes and renders nothing: prepareAsync opens the data source it was given (an http(s) URL, a
 * file path or an IMediaDataSource) on a thread of its own and reads its first bytes, so a live
 * source is reported prepared and a dead one (unreachable, refused, empty) as an error. Listeners
 * are called on the main looper; a reply that arrives after reset or release is dropped.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private IMediaDataSource dataSource;
    private volatile int session;
    private boolean prepared;
    private boolean playing;

    private OnPreparedListener onPreparedListener;
    /**
     * The completion, buffering and info listeners are kept but never called here, while ijkplayer
     * calls them during playback.
     */
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /**
     * Empty here; ijkplayer loads its native libraries in this call.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * The options tune decoding and buffering, which the stand-in does not do.
     */
    public void setOption(int category, String name, long value) {
    }

    /**
     * The holder is ignored, whereas ijkplayer renders the video onto its surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        this.dataSource = mediaDataSource;
    }

    @Override
    public void prepareAsync() {
        final int current = ++session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean live = readsBytes();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != session) {
                            return;
                        }
                        if (live) {
                            prepared = true;
                            if (onPreparedListener != null) {
                                onPreparedListener.onPrepared(IjkMediaPlayer.this);
                            }
                        } else if (onErrorListener != null) {
                            onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                        }
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    private boolean readsBytes() {
        byte[] buffer = new byte[4096];
        try {
            if (dataSource != null) {
                return dataSource.readAt(0, buffer, 0, buffer.length) > 0;
            }
            InputStream in = path.contains("://") ? openUrl(path) : new FileInputStream(path);
            try {
                return in.read(buffer) > 0;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static InputStream openUrl(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    /**
     * Only sets the flag isPlaying reports, false until prepared; unlike ijkplayer, nothing starts
     * playing.
     */
    @Override
    public void start() {
        playing = prepared;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void reset() {
        session++;
        prepared = false;
        playing = false;
        path = null;
        dataSource = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Always 0 here, where ijkplayer gives the decoded video's width once known; getVideoHeight is
     * the same.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
