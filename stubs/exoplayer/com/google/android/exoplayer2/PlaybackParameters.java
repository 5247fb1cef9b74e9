package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's playback speed and pitch, which the player listener receives. */
public class PlaybackParameters {
}
