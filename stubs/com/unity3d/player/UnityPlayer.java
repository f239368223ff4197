package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): the activity Unity runs in,
 * and UnitySendMessage, which logs each message under the tag "Unity" instead of handing it to a
 * game object. Like the real one with no player running, it throws while currentActivity is null.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (currentActivity == null) {
            throw new IllegalStateException("No Unity player is running");
        }
        android.util.Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
