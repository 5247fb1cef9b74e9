/*
 * Acts as a static bridge between Unity and three Android audio players (MediaPlayer, AudioTrack
 * and SoundPool) plus two native playback calls. Init stores the context and activity and prepares
 * each player singleton. InitLayoutDemo then adds two on-screen buttons, and RefreshUI picks the
 * active backend from an integer sent by Unity. A press on the left button plays through the
 * chosen backend and notifies Unity, while the right button asks Unity to handle playback. Init
 * must run before InitLayoutDemo or RefreshUI, since both use mActivity, and RefreshUI needs the
 * buttons created first.
 */
package com.welvolia.audiolibs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class AudioNativeManager {
    //call audio natvie method
    public static native void PlayOpenSLSound();
    public static native void PlaySPSound();
    /**
     * Carries the index from RefreshUI into its UI-thread runnable, which reads this field when it
     * runs rather than the value at call time.
     */
    private static int indexCache;

    //info
    private static Context mContext;
    private static Activity mActivity;
    /**
     * Stays AndroidSoundTrack until RefreshUI runs, and becomes null if RefreshUI gets an index
     * outside 0..5.
     */
    private static SoundType soundType = SoundType.AndroidSoundTrack;
    private static Button buttonCallFromJava;
    private static Button buttonCallToUnity;
    private static boolean isShowLog = true;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call in this class.
     */
    private static String unityProxyObjectName = "AudioNative";
    /**
     * Uses Unity's current activity as both context and activity, and calls Init first because
     * InitLayoutDemo reads mActivity.
     */
    public static void InitialInUnity() {
        Init(UnityPlayer.currentActivity, UnityPlayer.currentActivity);
        InitLayoutDemo();
    }

    public static void Init(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        // Each player's result is only logged, so a failed player does not stop the later ones
        // from initializing.
        boolean canRegister = MediaPlayerControl.getInstance().Initial(mContext);
        Log.d("AmaNative", "initial MediaPlayer:" + canRegister);
        canRegister = AudioTrackControl2.getInstance().Initial(mContext);
        Log.d("AmaNative", "initial AudioTrack:" + canRegister);
        //Register SoundPool
        canRegister = SoundPoolControl.getInstance().Initial(mContext);
        Log.d("AmaNative", "initial SoundPool:" + canRegister);
        Log.d("AmaNative", "initial Sound Finish");
        //low latency
        boolean isSupportPro = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  ? mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO) : false;
        boolean isSupportLowLatency = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD?mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY):false;
        Log.e("Amanative", "ABCD IsSupportPro:" + isSupportPro + ", IsSupportLowLatency:" + isSupportLowLatency);
    }


    //Layout demo
    public static void InitLayoutDemo() {
        Log.e("AmaNative", "InitLayoutDemo Begin ");
        // Views must be built on the UI thread, so this method returns and logs Finish before the
        // buttons exist.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;
                //create button jav call
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 0;
                // With a 1080-pixel-wide screen the right margin is 530, leaving this button about
                // 550 pixels on the left half.
                params.rightMargin = screenWidth / 2 - 10;
                buttonCallFromJava = new Button(mContext);
                // A quarter of the screen height, so 480 pixels on a 1920-pixel-high display.
                buttonCallFromJava.setHeight(screenHeight / 4);
                buttonCallFromJava.setText("Touch To Native Process Sound");
                mActivity.addContentView(buttonCallFromJava, params);
                buttonCallFromJava.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reacts on press rather than on release to cut delay; consuming
                        // ACTION_DOWN keeps the rest of the gesture with this listener, and other
                        // actions return false.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            CallPlayInAndroid();
                            return true;
                        }
                        return false;
                    }
                });
                //create button unity call
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Starts at half the width (540 of 1080), so it sits beside the Java button
                // without overlapping it.
                params.leftMargin = screenWidth / 2;
                params.rightMargin = 0;
                buttonCallToUnity = new Button(mContext);
                buttonCallToUnity.setHeight(screenHeight / 4);
                buttonCallToUnity.setText("Touch To Unity Process Sound");
                mActivity.addContentView(buttonCallToUnity, params);
                buttonCallToUnity.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            CallPlayInUnity();
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        Log.e("AmaNative", "InitLayoutDemo Finish ");
    }
    //UI + Test
    public static void CallPlayInAndroid() {
        Log.e("AmaNative", "CallPlayInAndroid: " + soundType);
        // The float passed to Play is 0, which makes MediaPlayer restart from the beginning;
        // AudioTrack ignores the value. For UnityBestLatency no branch matches, so nothing plays
        // here.
        if (soundType == SoundType.SoundPool) {
            //play nativie
            SoundPoolControl.getInstance().Play();
        } else if (soundType == SoundType.AndroidSoundTrack) {
            AudioTrackControl2.getInstance().Play(0);
        } else if (soundType == SoundType.AndroidMediaPlayer) {
            MediaPlayerControl.getInstance().Play(0);
        } else if (soundType == SoundType.OpenSL) {
            PlayOpenSLSound();
        } else if (soundType == SoundType.Superpowered) {
            PlaySPSound();
        }
        //Call Unity
        UnityPlayer.UnitySendMessage(unityProxyObjectName, "OnChangeScreenEffect", "");
    }

    public static void CallPlayInUnity() {
        Log.e("AmaNative", "CallPlayInUnity: " + soundType);
        //Call Unity
        if (soundType == SoundType.OpenSL) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "JavaCallOpenSL", "");
        } else if (soundType == SoundType.Superpowered) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "JavaCallSP", "");
        } else if (soundType == SoundType.UnityBestLatency) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "JavaCallUnityBestLatency", "");
        } else if (soundType == SoundType.AndroidSoundTrack) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "JavaCallAudioTrack", "");
        } else if(soundType == SoundType.SoundPool){
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "JavaCallUnitySoundPool", "");
        } else if (soundType == SoundType.AndroidMediaPlayer) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "JavaCallUnityMediaPlayer", "");
        }
    }

    /**
     * Uses the same dispatch as CallPlayInAndroid but sends no message back to Unity.
     */
    public static void CallPlayFromUnity() {
        Log.e("AmaNative", "CallPlayFromUnity: " + soundType);
        //play nativie
        if (soundType == SoundType.SoundPool) {
            //play nativie
            SoundPoolControl.getInstance().Play();
        } else if (soundType == SoundType.AndroidSoundTrack) {
            AudioTrackControl2.getInstance().Play(0);
        } else if (soundType == SoundType.AndroidMediaPlayer) {
            MediaPlayerControl.getInstance().Play(0);
        } else if (soundType == SoundType.OpenSL) {
            PlayOpenSLSound();
        } else if (soundType == SoundType.Superpowered) {
            PlaySPSound();
        }
    }
    //UI change
    public static void RefreshUI(int index){
        indexCache = index;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                soundType = SoundType.FromInteger(indexCache);
                // UnityBestLatency has no Android-side playback path, so the Java button is hidden
                // while it is selected.
                if (soundType == SoundType.UnityBestLatency) {
                    buttonCallFromJava.setVisibility(View.INVISIBLE);
                } else {
                    buttonCallFromJava.setVisibility(View.VISIBLE);
                }
                buttonCallToUnity .setVisibility(View.VISIBLE);
            }
        });
    }

    public enum SoundType {
        UnityBestLatency,
        SoundPool,
        AndroidMediaPlayer,
        AndroidSoundTrack,
        OpenSL,
        Superpowered;

        /**
         * Maps 0..5 in declaration order, so 3 gives AndroidSoundTrack; any other value returns
         * null.
         */
        public static SoundType FromInteger(int n) {
            switch (n) {
                case 0:
                    return UnityBestLatency;
                case 1:
                    return SoundPool;
                case 2:
                    return AndroidMediaPlayer;
                case 3:
                    return AndroidSoundTrack;
                case 4:
                    return OpenSL;
                case 5:
                    return Superpowered;
            }
            return null;
        }
    }
}
