package com.welvolia.inhouseads2;

import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler {
    public static TimerScheduler timerScheduler;
    public static TimerScheduler GetTimerScheduler(){
        if(timerScheduler==null){
            timerScheduler = new TimerScheduler();
        }
        return timerScheduler;
    }

    /**
     * Each call starts its own Timer. The callback fires once, 10000 ms later, on that timer's
     * background thread, which then ends.
     */
    public void Scheduler_10sView(){
        final Timer timer =  new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InHouseAdsPlugin.getInstance().OnVideoads_10sview();
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 10000);
    }
}
