package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's media format, which the video listener receives. */
public class Format {
}
