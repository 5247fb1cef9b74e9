package com.google.android.exoplayer2.util;

import android.content.Context;

/** Stand-in for ExoPlayer 2's Util: the user agent that names the app. */
public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // ExoPlayer's version gives the app version and Android release, not the package name.
        return applicationName + " (" + context.getPackageName() + ")";
    }
}
