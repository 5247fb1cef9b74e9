package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2's track groups, which the player listener receives. */
public class TrackGroupArray {
}
