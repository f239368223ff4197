/*
 * Test helpers playing Unity's part. startUnity clears the captured logs and sets
 * UnityPlayer.currentActivity to a fresh Robolectric activity. unityMessages rebuilds the messages
 * sent to Unity from the captured "Unity" log lines that carry the "UnitySendMessage " prefix.
 */
package com.valtavik;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity's part in tests: its running activity, and the messages it was sent. */
public class UnityTest {
    public static Activity startUnity() {
        // Clearing first makes unityMessages count only messages sent since this start.
        ShadowLog.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** Each message as "Object.Method(message)", in order. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                // The prefix is removed, which leaves "Object.Method(message)".
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }
}
