/*
 * Immutable settings for one notification channel, read once in the constructor. The opt getters
 * never throw: a missing key falls back to the default given, and optInt and optBoolean also
 * accept numeric and boolean strings, for example "4" or "true".
 */
package com.valtavik.service;

import android.app.NotificationManager;
import android.media.AudioAttributes;

import org.json.JSONObject;

/**
 * A notification channel's settings, read from its JSON under keys named after the getters. An
 * absent key takes Android's usual value, or DEFAULT's id and name.
 */
public class ChannelInfo {
    /**
     * Built from an empty object at class load, so every field holds its fallback.
     */
    public static final ChannelInfo DEFAULT = new ChannelInfo(new JSONObject());

    private final String id;
    private final String name;
    private final int importance;
    private final boolean vibrationEnabled;
    private final boolean showBadge;
    private final int lockscreenVisibility;
    private final String description;
    private final boolean soundEnabled;
    private final int contentType;
    private final int usage;
    private final String sound;

    /**
     * The JSON is read only here, and later changes to it do not affect this instance.
     */
    public ChannelInfo(JSONObject json) {
        id = json.optString("id", "default");
        name = json.optString("name", "Default");
        // NotificationManager.IMPORTANCE_DEFAULT when the key is absent; the createChannel example
        // passes 4.
        importance = json.optInt("importance", NotificationManager.IMPORTANCE_DEFAULT);
        vibrationEnabled = json.optBoolean("vibrationEnabled", false);
        showBadge = json.optBoolean("showBadge", true);
        // VISIBILITY_NO_OVERRIDE leaves the lock-screen choice to the system.
        lockscreenVisibility = json.optInt("lockscreenVisibility", NotificationManager.VISIBILITY_NO_OVERRIDE);
        description = json.optString("description", "");
        soundEnabled = json.optBoolean("soundEnabled", true);
        // The audio defaults are the AudioAttributes constants for notification sounds.
        contentType = json.optInt("contentType", AudioAttributes.CONTENT_TYPE_SONIFICATION);
        usage = json.optInt("usage", AudioAttributes.USAGE_NOTIFICATION);
        // Empty when the key is absent.
        sound = json.optString("sound", "");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public int getLockscreenVisibility() {
        return lockscreenVisibility;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public int getContentType() {
        return contentType;
    }

    public int getUsage() {
        return usage;
    }

    public String getSound() {
        return sound;
    }
}
