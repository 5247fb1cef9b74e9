package com.welvolia.audiolibs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * Lazily created singleton holding one SoundPool, the id of the most recently loaded sound and the
 * stream that Play last started.
 */
public class SoundPoolControl {
    static SoundPoolControl s_instance;
    private boolean isShowLog = true;
    public static final String TAG = "AmaMusic SoundPool";
    private int speed = 1;
    private SoundPool soundPool;
    private AssetManager assetManager;
    private int id;
    private int streamId;

    public static SoundPoolControl getInstance() {
        if (s_instance == null) {
            s_instance = new SoundPoolControl();
        }
        return s_instance;
    }

    //config
    private void InitialSoundPool(Context context) {
        // SoundPool.Builder and AudioAttributes need API 21, so older devices use the stream-type
        // constructor. Both paths allow 5 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
    }

    public boolean Initial(Context context) {
        // Fails fast on null before any asset access.
        if (context == null) throw new NullPointerException();
        assetManager = context.getAssets();
        InitialSoundPool(context);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
        // load is asynchronous and the listener is empty, so a Play issued right after may be
        // silent until loading completes.
        id = Registersound("0.wav");
        return true;
    }

    /**
     * Each successful call replaces id, so Play targets the last registered sound. Stop and Pause
     * target the stream that Play started.
     * Returns -1 if the asset cannot be opened, leaving id unchanged.
     */
    public int Registersound(String fileName) {
        AssetFileDescriptor fd;
        try {
            fd = assetManager.openFd(fileName);
        } catch (IOException e) {
            Log.e("AmaNative", "SoundPool Registersound exception:" + e.getMessage());
            return -1;
        }
        id = soundPool.load(fd, 1);
        try {
            fd.close(); // load keeps its own copy of the descriptor
        } catch (IOException e) {
            Log.e("AmaNative", "SoundPool Registersound close exception:" + e.getMessage());
        }
        Log.e("AmaNative", "SoundPool Registersound Id:" + id);
        return id;
    }

    public void Play() {
        // Full volume on both sides, priority 1, no loop, normal rate.
        streamId = soundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
        Log.e("AmaNative", "SoundPool Play:" + id);
    }

    public void Stop() {
        soundPool.stop(streamId);
    }

    public void SpeedUp() {

    }

    public void Pause() {
        soundPool.pause(streamId);
    }

    /**
     * After this, every method except Initial throws NullPointerException.
     */
    public void DestroySoundpool() {
        soundPool.release();
        soundPool = null;
        assetManager = null;
    }
}
