package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2's source that plays another one loopCount times. */
public class LoopingMediaSource {
    public final ExtractorMediaSource source;
    public final int loopCount;

    public LoopingMediaSource(ExtractorMediaSource source, int loopCount) {
        this.source = source;
        this.loopCount = loopCount;
    }
}
