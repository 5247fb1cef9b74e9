package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's timeline, which the player listener receives. */
public class Timeline {
}
