/*
 * Unity's entry point: it parses the JSON text, then passes the parsed object, Unity's activity
 * and the system NotificationManager to the inherited createChannel, and returns only the
 * resulting channel's id.
 */
package com.valtavik.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.valtavik.utils.JsonUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Unity's start for notification channels.
 */
public class ChannelsManager extends ChannelsManagerBase {
    /**
     * Creates the channel described by the JSON text and returns the id of the channel made
     * (DEFAULT's when the given one failed), or null when none was made.
     */
    public static String createChannel(String json) {
        JSONObject info = JsonUtils.parseString(json);
        // Null or malformed text returns null before any channel work; JsonUtils has already
        // logged why.
        if (info == null) {
            return null;
        }
        // UnityPlayer.currentActivity must be set before this call.
        Activity activity = UnityPlayer.currentActivity;
        ChannelInfo channel = createChannel(activity, info, (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        return channel == null ? null : channel.getId();
    }
}
