package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2's track selector; the media has one track here. */
public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory factory) {
    }
}
