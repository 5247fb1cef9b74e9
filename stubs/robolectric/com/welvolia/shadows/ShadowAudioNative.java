package com.welvolia.shadows;

import com.welvolia.audiolibs.AudioNativeManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native audio plug-in (OpenSL ES, Superpowered) behind AudioNativeManager's two
 * native methods: each play is counted and printed.
 */
@Implements(AudioNativeManager.class)
public class ShadowAudioNative {
    public static int openSLPlays;
    public static int superpoweredPlays;

    @Implementation
    public static void PlayOpenSLSound() {
        System.out.println("native OpenSL play " + ++openSLPlays);
    }

    @Implementation
    public static void PlaySPSound() {
        System.out.println("native Superpowered play " + ++superpoweredPlays);
    }
}
