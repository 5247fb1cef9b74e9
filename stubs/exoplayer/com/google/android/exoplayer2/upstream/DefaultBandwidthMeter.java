package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2's bandwidth meter; android.media.MediaPlayer does its own buffering here. */
public class DefaultBandwidthMeter {
}
