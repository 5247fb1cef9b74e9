package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2's container parsers; android.media.MediaPlayer does the parsing here. */
public class DefaultExtractorsFactory {
}
