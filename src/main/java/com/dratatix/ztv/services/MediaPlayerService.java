/*
 * Started service that refuses binding and acts as a process-wide holder for one shared
 * IMediaPlayer kept in a static field. Callers start it with startPlayerService() and swap players
 * with setPlayer().
 */
package com.dratatix.ztv.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    public MediaPlayerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void startPlayerService(Context context) {
        context.startService(createIntent(context));
    }


    private static IMediaPlayer player;

    public static void setPlayer(IMediaPlayer ijkPlayer) {
        // Passing the current player again does nothing. Otherwise the old player is stopped and
        // released, errors are swallowed, and the new player is stored anyway.
        if (player != null && player != ijkPlayer) {
            try {
                boolean playing = player.isPlaying();
                if (playing) {
                    player.stop();
                }
                player.release();
                player = null;
            } catch (Exception e) {
            }
        }
        player = ijkPlayer;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

}
