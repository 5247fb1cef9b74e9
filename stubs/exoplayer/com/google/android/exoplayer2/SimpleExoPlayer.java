package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.exoplayer2.source.LoopingMediaSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for ExoPlayer 2's player: it plays through android.media.MediaPlayer and tells its
 * listeners when playback becomes ready, ends or fails.
 */
public class SimpleExoPlayer {
    private final Context context;
    private final MediaPlayer media = new MediaPlayer();
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    private boolean playing = false;

    SimpleExoPlayer(Context context) {
        this.context = context;
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(true, Player.STATE_ENDED);
                }
            }
        });
        media.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerError(new ExoPlaybackException("MediaPlayer error " + what + "," + extra));
                }
                return true;
            }
        });
    }

    public void prepare(LoopingMediaSource source) {
        playing = false;
        media.reset();
        try {
            media.setDataSource(context, source.source.uri);
            // Any loopCount above one loops without end, unlike ExoPlayer, which plays the source
            // loopCount times.
            media.setLooping(source.loopCount > 1);
            media.prepare();
        } catch (IOException e) {
            // A failed prepare is only logged, while ExoPlayer reports it to listeners through
            // onPlayerError.
            Log.e("SimpleExoPlayer", "prepare " + source.source.uri + ": " + e.getMessage());
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == playing) {
            return;
        }
        playing = playWhenReady;
        if (playWhenReady) {
            media.start();
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                // READY is sent only on start, with playWhenReady always true; ExoPlayer sends
                // READY once buffered, with the real flag.
                listener.onPlayerStateChanged(true, Player.STATE_READY);
            }
        } else {
            media.pause();
        }
    }

    public long getDuration() {
        return media.getDuration();
    }

    public long getCurrentPosition() {
        return media.getCurrentPosition();
    }

    public void seekTo(long positionMs) {
        media.seekTo((int) positionMs);
    }

    public void stop() {
        playing = false;
        media.stop();
    }

    public void release() {
        media.release();
    }
}
