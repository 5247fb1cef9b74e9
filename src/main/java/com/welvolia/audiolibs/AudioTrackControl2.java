package com.welvolia.audiolibs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lazily created singleton around one streaming AudioTrack fed from asset 0.wav. getInstance is
 * unsynchronized, so call it from one thread.
 */
public class AudioTrackControl2 {
    public static final String TAG = "AmaMusic AudioTrack2";
    static AudioTrackControl2 s_instance;
    private boolean isShowLog = true;
    private AudioTrack audioTrack;
    private Context mContext;

    public static AudioTrackControl2 getInstance() {
        if (s_instance == null) {
            s_instance = new AudioTrackControl2();
        }
        return s_instance;
    }

    //config
    public boolean Initial(Context context) {
        mContext = context;

        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Reads the device's output rate and frames-per-buffer. A null or non-numeric property
            // makes parseInt throw NumberFormatException, which escapes this method.
            String sampleRate = manager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            int sampleRateInt = Integer.parseInt(sampleRate);
            String bufferSize = manager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            int bufferSizeInt = Integer.parseInt(bufferSize);
            int minBuffer = AudioTrack.getMinBufferSize(sampleRateInt, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            AssetFileDescriptor fd = context.getAssets().openFd("0.wav");
            // The buffer, in bytes, holds the whole asset (and at least the minimum), so the
            // writes before play() never wait for playback.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInt, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, (int) fd.getLength()), AudioTrack.MODE_STREAM);

            // Writes the whole file into the track once, header bytes included. Nothing is heard
            // until play() is called.
            byte[] audioData = new byte[512];
            int read = 0;
            InputStream stream = fd.createInputStream();
            try {
                // read returns -1 at end of stream. Each chunk is at most 512 bytes, and only the
                // count actually read is written.
                while ((read = stream.read(audioData)) != -1) {
                    audioTrack.write(audioData, 0, read);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Initial exception2:" + e.getMessage());
            }
            // Only a failed close returns false. A read failure is logged and Initial still
            // returns true.
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Initial exception3:" + e.getMessage());
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, "Initial exception:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * start is ignored. The track is stopped, the data still queued is dropped, and the asset is
     * rewritten from its beginning before play. Calling this before Initial throws
     * NullPointerException.
     */
    public void Play(float start) {
        ShowLog("AudioTrack Play: ," + start);
        audioTrack.stop();
        audioTrack.flush();
        byte[] audioData = new byte[512];
        try {
            InputStream stream = mContext.getAssets().openFd("0.wav").createInputStream();
            int read;
            while ((read = stream.read(audioData)) != -1) {
                audioTrack.write(audioData, 0, read);
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Play exception2:" + e.getMessage());
        }
        audioTrack.play();
    }

    private void ShowLog(String content) {
        if (isShowLog) {
            Log.d(TAG, "Native Log: " + content);
        }
    }
}
