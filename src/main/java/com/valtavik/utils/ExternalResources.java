/*
 * Returns the text of the string resource with the given name in the package of Unity's current
 * activity; an unknown name yields id 0, which getString rejects.
 */
package com.valtavik.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Resources looked up by name in the app that Unity runs in.
 */
public class ExternalResources {
    public static String getString(String name) {
        Activity activity = UnityPlayer.currentActivity;
        return activity.getString(InternalResources.getIdentifier(activity, name, "string"));
    }
}
