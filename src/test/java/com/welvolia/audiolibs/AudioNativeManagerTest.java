/*
 * Tests the audio demo through its Unity entry points under Robolectric. setUp fixes the media
 * length, makes a resumed activity Unity's current activity, captures standard output, then calls
 * InitialInUnity once. Each test selects a path index with RefreshUI and checks two things: which
 * of the five paths actually played, read by played() from private fields and shadows, and which
 * Unity messages appeared in the captured output, counted by count(). played() also resets the
 * players, so each check sees only the newest call.
 */
package com.welvolia.audiolibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.welvolia.shadows.ShadowAudioNative;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The audio demo through its Unity entry points, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AudioNativeManagerTest {
    /**
     * The Unity message name for each path index from 0 to 5, in that order. callPlayInUnity
     * expects index i to send exactly UNITY_CALLS[i].
     */
    private static final String[] UNITY_CALLS = {"JavaCallUnityBestLatency", "JavaCallUnitySoundPool",
            "JavaCallUnityMediaPlayer", "JavaCallAudioTrack", "JavaCallOpenSL", "JavaCallSP"};
    /**
     * Collects everything printed during a test; Unity messages are counted in this text.
     */
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private Activity activity;
    private int openSLPlays;
    private int superpoweredPlays;

    @Before
    public void setUp() {
        // Must come before InitialInUnity, which prepares the MediaPlayer. Each source reports
        // 2500 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Redirected before InitialInUnity so anything it prints is captured too. tearDown
        // restores the real stream.
        System.setOut(new PrintStream(unity, true));
        AudioNativeManager.InitialInUnity();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /**
     * Reads a private field through Robolectric's reflection helper. It is static and
     * package-visible so AudioPlayersTest can import it.
     */
    static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    /**
     * Looks only at the direct children of the content view for an exact text match. A missing
     * button fails the test.
     */
    private Button button(String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The paths (1..5) that played since the last call; each player is stopped again. */
    private List<Integer> played() {
        List<Integer> paths = new ArrayList<>();
        // Path 1 counts as played if the shadowed pool has played any sound. Clearing the pool
        // makes the next check start from empty.
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundPoolControl.getInstance(), "soundPool"));
        if (!((List<?>) field(pool, "playedSounds")).isEmpty()) {
            paths.add(1);
            pool.clearPlayed();
        }
        MediaPlayer media = field(MediaPlayerControl.getInstance(), "media");
        if (media.isPlaying()) {
            paths.add(2);
            // Path 2 must have started from the beginning. Pausing it means a later isPlaying can
            // only come from a new start.
            assertEquals(0, media.getCurrentPosition());
            media.pause();
        }
        AudioTrack track = field(AudioTrackControl2.getInstance(), "audioTrack");
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            paths.add(3);
            // Path 3 is stopped, so a later PLAYSTATE_PLAYING means a fresh play.
            track.stop();
        }
        // Paths 4 and 5 have no Java player. The shadow's play counters are compared with the
        // values last seen, and the new values are then remembered.
        if (ShadowAudioNative.openSLPlays != openSLPlays) {
            paths.add(4);
            openSLPlays = ShadowAudioNative.openSLPlays;
        }
        if (ShadowAudioNative.superpoweredPlays != superpoweredPlays) {
            paths.add(5);
            superpoweredPlays = ShadowAudioNative.superpoweredPlays;
        }
        return paths;
    }

    private int count(String message) {
        // Splitting with limit -1 keeps trailing empty parts, so a match at the very end still
        // counts: xAx split on x gives three parts, which is 2 matches. Pattern.quote makes dots
        // and parentheses literal.
        return unity.toString().split(Pattern.quote(message), -1).length - 1;
    }

    @Test
    public void initialInUnityPreparesThePlayersAndAddsTheButtons() {
        MediaPlayer media = field(MediaPlayerControl.getInstance(), "media");
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(media).getState());
        AudioTrack track = field(AudioTrackControl2.getInstance(), "audioTrack");
        assertEquals(AudioTrack.STATE_INITIALIZED, track.getState());
        assertTrue(field(SoundPoolControl.getInstance(), "soundPool") != null);

        Button fromJava = button("Touch To Native Process Sound");
        Button toUnity = button("Touch To Unity Process Sound");
        // Index 0 hides the native-process button and index 3 shows it again. The Unity button
        // stays visible.
        AudioNativeManager.RefreshUI(0);
        assertEquals(View.INVISIBLE, fromJava.getVisibility());
        assertEquals(View.VISIBLE, toUnity.getVisibility());
        AudioNativeManager.RefreshUI(3);
        assertEquals(View.VISIBLE, fromJava.getVisibility());
    }

    /** Selects each index in turn, makes the call, and checks that only that path played. */
    private void assertEachIndexPlaysItsPath(Runnable call) {
        // Discards whatever setup played, so index 0 is checked from a clean state.
        played();
        for (int index = 0; index <= 5; index++) {
            AudioNativeManager.RefreshUI(index);
            call.run();
            // Index 0 selects no path and must play nothing. Every other index must play exactly
            // its own path.
            assertEquals("path " + index, index == 0 ? List.of() : List.of(index), played());
        }
    }

    @Test
    public void callPlayInAndroidPlaysTheSelectedPathThenTellsUnity() {
        assertEachIndexPlaysItsPath(AudioNativeManager::CallPlayInAndroid);
        // Six messages means one per index, including 0, so the message is sent even when nothing
        // played.
        assertEquals(6, count("AudioNative.OnChangeScreenEffect()"));
    }

    @Test
    public void callPlayFromUnityPlaysTheSelectedPathWithoutTheMessage() {
        assertEachIndexPlaysItsPath(AudioNativeManager::CallPlayFromUnity);
        // The playback is the same, but this entry point never tells Unity about the screen
        // effect.
        assertEquals(0, count("OnChangeScreenEffect"));
    }

    @Test
    public void callPlayInUnitySendsEachPathsOwnMessage() {
        for (int index = 0; index <= 5; index++) {
            AudioNativeManager.RefreshUI(index);
            AudioNativeManager.CallPlayInUnity();
            // The running count stays at 1 because each index sends a different message.
            assertEquals(1, count("AudioNative." + UNITY_CALLS[index] + "()"));
        }
        // Exactly six lines, so nothing is printed beyond the six messages.
        assertEquals(6, unity.toString().split("\n").length);
    }

    @Test
    public void touchDownOnADemoButtonDoesWhatItsMethodDoes() {
        AudioNativeManager.RefreshUI(4);
        played();
        long now = SystemClock.uptimeMillis();
        Button fromJava = button("Touch To Native Process Sound");
        // A move event does nothing; only ACTION_DOWN triggers the button.
        fromJava.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0));
        assertEquals(List.of(), played());
        // The down event is consumed and plays path 4 as CallPlayInAndroid would, Unity message
        // included.
        assertTrue(fromJava.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(List.of(4), played());
        assertEquals(1, count("AudioNative.OnChangeScreenEffect()"));

        // With index 4 selected, the Unity button only sends JavaCallOpenSL and plays nothing in
        // Java.
        assertTrue(button("Touch To Unity Process Sound").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(1, count("AudioNative.JavaCallOpenSL()"));
        assertEquals(List.of(), played());
    }
}
