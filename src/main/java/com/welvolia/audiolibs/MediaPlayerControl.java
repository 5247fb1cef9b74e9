/*
 * Wraps one MediaPlayer in a lazily created singleton that plays the bundled 0.wav asset. Initial
 * builds and prepares the player, and every other method calls it directly, so Initial must
 * succeed before they are used. Positions are seconds in Play and GetDuration but milliseconds in
 * Seekto and GetPossition.
 */
package com.welvolia.audiolibs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerControl {
    static MediaPlayerControl s_instance;
    private MediaPlayer media;
    private boolean isShowLog = true;
    private int speed = 1;
    public static final String TAG = "AmaMusic MediaPlayer";


    public static MediaPlayerControl getInstance() {
        if (s_instance == null) {
            s_instance = new MediaPlayerControl();
        }
        return s_instance;
    }


    /**
     * Returns false when the asset fails to open or prepare. speed is set but never read.
     */
    public boolean Initial(Context context) {

        AssetFileDescriptor fd = null;
        speed = 1100;
       try {
           // Releases the previous player so that calling Initial again does not keep two players
           // alive.
           if (media != null) {
               media.release();
           }
           media = new MediaPlayer();
           fd = context.getAssets().openFd("0.wav");
           media.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
           // The player keeps its own reference to the data once setDataSource returns, so the
           // asset descriptor can be closed here.
           fd.close();
           // Prepares synchronously, so Play can start at once afterwards.
           media.prepare();
           media.setLooping(false);

       }catch (IOException e){
           Log.e(TAG, "Initial exception:" + e.getMessage());
           return false;
       }
        return true;
    }

    //config
    public void Play(float start) {
        // Start is in seconds, so 1.5 becomes 1500 ms.
        int startMs = (int)(start * 1000);
        media.seekTo(startMs);
        media.start();
    }

    public void Pause(boolean pause) {
        if (pause) {
            media.pause();
        } else {
            media.start();
        }
    }

    /**
     * The value is taken as milliseconds, and playback resumes after the seek.
     */
    public void Seekto(int seek) {
        media.seekTo(seek);
        media.start();
    }

    public void Stop() {
        media.stop();
    }

    public void Speed(float speedrate) {
        
    }

    public void Volume(float volume) {
        media.setVolume(volume, volume);
    }

    /**
     * Returns milliseconds, unlike GetDuration, which returns seconds.
     */
    public float GetPossition() {
        ShowLog("Possition:" + media.getCurrentPosition());
        return media.getCurrentPosition();
    }

    public float GetDuration() {
        // Float division keeps fractions, so 2350 ms becomes 2.35 seconds.
        float result = (float) media.getDuration() / 1000;
        return result;
    }

    public float GetSpeed() {
        // Always reports normal speed, whatever was passed to Speed.
        return 1;
    }

    private void ShowLog(String content) {
        if (isShowLog) {
            Log.d(TAG, "Native Log: " + content);
        }
    }

}
