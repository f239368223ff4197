/*
 * Keeps the user id and test flag for the Ad Quality SDK's start config and starts that SDK at
 * most once, on the activity Unity is running. Later id changes go straight to the SDK.
 */
package com.valtavik.ironsource.service;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton driving the Ad Quality SDK. setUserId and setIsDebug only fill the start config, so
 * they count only before initialize; afterwards the id changes through changeUserId.
 */
public class AdQualityManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AdQualityManager instance;

    private boolean initialized;
    private String userId;
    private boolean isDebug;

    public static synchronized AdQualityManager getInstance() {
        if (instance == null)
            instance = new AdQualityManager();
        return instance;
    }

    /**
     * Starts the SDK once; later calls do nothing.
     */
    public void initialize(String key) {
        if (initialized)
            return;
        // Set before the SDK call, so even a start that throws is not repeated.
        initialized = true;

        // userId is null unless setUserId ran first, and null is passed to the builder as it is.
        ISAdQualityConfig config = new ISAdQualityConfig.Builder().setUserId(userId).setTestMode(isDebug).build();
        // UnityPlayer.currentActivity must already be set.
        IronSourceAdQuality.getInstance().initialize(UnityPlayer.currentActivity, key, config);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void changeUserId(String userId) {
        IronSourceAdQuality.getInstance().changeUserId(userId);
    }
}
