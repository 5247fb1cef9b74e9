package com.google.android.exoplayer2.decoder;

/** Stand-in for ExoPlayer 2's decoder statistics, which the video listener receives. */
public class DecoderCounters {
}
