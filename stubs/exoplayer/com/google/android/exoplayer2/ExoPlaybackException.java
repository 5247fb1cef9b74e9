package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's playback error: a MediaPlayer error's what and extra. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
