package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2's selected tracks, which the player listener receives. */
public class TrackSelectionArray {
}
