/*
 * Tests each audio control singleton and the polling thread directly, without the Unity layer. The
 * media length comes from the shadow provider set in setUp. SoundPool stop and pause calls are
 * recorded by a nested shadow, AudioTrack writes are summed by a shadow listener, and polling is
 * measured through the controls' log lines.
 */
package com.welvolia.audiolibs;

import static com.welvolia.audiolibs.AudioNativeManagerTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The three players and the position poller, each on the asset 0.wav. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayersTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // 2500 ms with no preparation delay, which is why GetDuration reads 2.5.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
    }

    @Test
    public void mediaPlayerControlPlaysPausesSeeksAndStops() {
        MediaPlayerControl control = MediaPlayerControl.getInstance();
        assertTrue(control.Initial(context));
        MediaPlayer media = field(control, "media");

        // Play takes seconds, so 1.5 starts at 1500 ms, and GetPossition reports milliseconds.
        // Idling the looper lets any callbacks the shadow posted run.
        control.Play(1.5f);
        ShadowLooper.idleMainLooper();
        assertTrue(media.isPlaying());
        assertEquals(1500f, control.GetPossition(), 0f);
        control.Pause(true);
        assertFalse(media.isPlaying());
        control.Pause(false);
        assertTrue(media.isPlaying());
        // Seekto takes milliseconds, unlike Play.
        control.Seekto(400);
        ShadowLooper.idleMainLooper();
        assertEquals(400f, control.GetPossition(), 0f);
        // The duration comes back in seconds: 2500 ms gives 2.5.
        assertEquals(2.5f, control.GetDuration(), 0f);
        control.Volume(0.25f);
        assertEquals(0.25f, shadowOf(media).getLeftVolume(), 0f);
        control.Stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(media).getState());
    }

    /** Robolectric's SoundPool, also keeping the streams that it is asked to stop or pause. */
    @Implements(SoundPool.class)
    public static class ShadowStoppableSoundPool extends ShadowSoundPool {
        /**
         * Stream ids from stop and pause calls, in call order. The list is static because
         * Robolectric creates the shadow and the test reads the list from outside it.
         */
        static final List<Integer> stoppedOrPaused = new ArrayList<>();

        @Implementation
        protected void stop(int streamID) {
            stoppedOrPaused.add(streamID);
        }

        @Implementation
        protected void pause(int streamID) {
            stoppedOrPaused.add(streamID);
        }
    }

    @Test
    @Config(shadows = ShadowStoppableSoundPool.class)
    public void soundPoolControlRegistersOnlyExistingAssetsAndStopsThePlayingStream() {
        SoundPoolControl control = SoundPoolControl.getInstance();
        assertTrue(control.Initial(context));
        // An asset that does not exist is refused with -1.
        assertEquals(-1, control.Registersound("missing.wav"));
        int sound = control.Registersound("0.wav");
        assertTrue(sound >= 0);
        control.Play();
        control.Stop();
        control.Pause();
        // Robolectric's SoundPool starts stream 1, whatever the sound
        assertEquals("sound " + sound, List.of(1, 1), ShadowStoppableSoundPool.stoppedOrPaused);
    }

    @Test
    public void audioTrackControlWritesTheWholeAssetAndPlays() throws Exception {
        int[] written = {0};
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(listener);
        int assetLength;
        try (InputStream asset = context.getAssets().open("0.wav")) {
            assetLength = asset.readAllBytes().length;
        }
        AudioTrackControl2 control = AudioTrackControl2.getInstance();

        assertTrue(control.Initial(context));
        // a 16-bit stereo frame has 4 bytes; the whole asset fits before play()
        assertTrue(((AudioTrack) field(control, "audioTrack")).getBufferSizeInFrames() * 4 >= assetLength);
        // Initial writes the whole asset once, so the listener has seen exactly its length.
        assertEquals(assetLength, written[0]);
        control.Play(0);
        // Play writes the asset again, which doubles the total.
        assertEquals(2 * assetLength, written[0]);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) field(control, "audioTrack")).getPlayState());
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void mainThreadPollsThePositionUntilStopped() throws Exception {
        MediaPlayerControl.getInstance().Initial(context);
        ShadowLog.clear();
        MainThread thread = new MainThread(context);
        long start = System.nanoTime();
        thread.setRunning(true);
        thread.start();
        Thread.sleep(200);
        thread.setRunning(false);
        // join waits at most 1 s, so a thread that ignores setRunning(false) fails the isAlive
        // check instead of hanging the test.
        thread.join(1000);
        long elapsedMs = (System.nanoTime() - start) / 1000000;

        assertFalse(thread.isAlive());
        // Counts the log lines under the media control's tag that contain Possition, one line per
        // poll.
        long polls = ShadowLog.getLogsForTag(MediaPlayerControl.TAG).stream().filter(log -> log.msg.contains("Possition")).count();
        // one poll each 16 ms
        assertTrue("polls: " + polls, polls >= 3 && polls <= elapsedMs / 16 + 1);
    }
}
