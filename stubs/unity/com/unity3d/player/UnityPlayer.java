package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's side of the bridge: the game's running activity, and the
 * messages sent to the game's objects, printed on standard output as obj.method(message).
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String message) {
        // Only prints, while Unity calls the method on the named GameObject.
        System.out.println(obj + "." + method + "(" + message + ")");
    }
}
