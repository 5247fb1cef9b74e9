package com.google.android.exoplayer2.ui;

/** Stand-in for ExoPlayer 2's resize modes. */
public class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FILL = 3;
}
