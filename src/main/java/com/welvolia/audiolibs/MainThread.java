/*
 * Runs a fixed-rate loop that paces itself toward targetFPS, averages the frame rate every
 * targetFPS frames, and queries the MediaPlayer position on each pass. It loops until
 * setRunning(false) is called, and running is volatile so that the change is seen from another
 * thread.
 */
package com.welvolia.audiolibs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

public class MainThread extends Thread{
    public MainThread(Context context){
    }

    private static Canvas canvas;
    private volatile boolean running;
    private double averageFPS;
    private int targetFPS = 60;

    public void setRunning(boolean running){
        this.running= running;
    }

    @Override
    public void run() {

        long startTime;
        long timeMillis;
        long waitTime;
        long frameCount = 0;
        long totalTime = 0;
        // Integer division gives 16 ms per frame for 60 FPS.
        long targetTime = 1000/targetFPS;
        Log.d("AmaMusic", "run: ");

        while (running){
           startTime = System.nanoTime();
           canvas = null;
            timeMillis = (System.nanoTime()- startTime)/1000000;
            // The frame body does almost no work, so each pass sleeps close to the full 16 ms.
            waitTime = targetTime - timeMillis;

            try {
                if (waitTime > 0){
                    sleep(waitTime);
                }
            }catch (Exception e){}
             totalTime += System.nanoTime() - startTime;
             frameCount ++;
            if (frameCount == targetFPS){
                // Average nanoseconds per frame are turned into whole milliseconds, so 16.6 ms
                // becomes 16 and gives 1000/16 = 62.
                averageFPS = 1000 / ((totalTime/frameCount)/1000000);
                frameCount = 0;
                totalTime = 0;
            }
            // Logs the current position every frame; MediaPlayerControl.Initial must have run
            // first.
            MediaPlayerControl.getInstance().GetPossition();
        }
    }
}
