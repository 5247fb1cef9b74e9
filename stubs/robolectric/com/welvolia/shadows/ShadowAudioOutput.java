package com.welvolia.shadows;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * Stand-in for a phone's audio hardware: the primary output's sample rate and frames per buffer,
 * which AudioManager.getProperty reports. Robolectric's own rates and formats stay.
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowAudioOutput extends ShadowAudioSystem {
    public static final int SAMPLE_RATE = 48000;
    public static final int FRAMES_PER_BUFFER = 256;

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return SAMPLE_RATE;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return FRAMES_PER_BUFFER;
    }
}
