/*
 * Static entry points that forward each call to the IronSourceManager singleton, which wraps the
 * ad SDK. Initialization, both user id setters and the debug flag first go to AdQualityManager
 * with the same argument. Listener registration goes to IronSourceMessenger instead. Whichever
 * method runs first creates the manager through getInstance, and that also installs its SDK
 * callbacks.
 */
package com.valtavik.ironsource.service;

public class IronSourceBridge {
    public static boolean isInterstitialAvailable() {
        return IronSourceManager.getInstance().isInterstitialAvailable();
    }

    public static boolean isOfferwallAvailable() {
        return IronSourceManager.getInstance().isOfferwallAvailable();
    }

    public static boolean isRewardedVideoAvailable() {
        return IronSourceManager.getInstance().isRewardedVideoAvailable();
    }

    public static void loadInterstitial() {
        IronSourceManager.getInstance().loadInterstitial();
    }

    /**
     * AdQualityManager is initialized on every call. IronSourceManager only starts the SDK on its
     * first call; on later calls it sends the completion event again.
     */
    public static void initialize(String key) {
        AdQualityManager.getInstance().initialize(key);
        IronSourceManager.getInstance().initialize(key);
    }

    /**
     * The dynamic id goes to changeUserId on the quality manager, while setUserId below goes to
     * its setUserId.
     */
    public static void setDynamicUserId(String userId) {
        AdQualityManager.getInstance().changeUserId(userId);
        IronSourceManager.getInstance().setDynamicUserId(userId);
    }

    public static void setIsDebug(boolean isDebug) {
        AdQualityManager.getInstance().setIsDebug(isDebug);
        IronSourceManager.getInstance().setIsDebug(isDebug);
    }

    public static void setListener(IronSourceMessageListener listener) {
        IronSourceMessenger.getInstance().setListener(listener);
    }

    public static void setSegment(String jsonData) {
        IronSourceManager.getInstance().setSegment(jsonData);
    }

    public static void setUserId(String userId) {
        AdQualityManager.getInstance().setUserId(userId);
        IronSourceManager.getInstance().setUserId(userId);
    }

    public static void showInterstitial(String placement) {
        IronSourceManager.getInstance().showInterstitial(placement);
    }

    public static void showOfferwall(String placement) {
        IronSourceManager.getInstance().showOfferwall(placement);
    }

    public static void showRewardedVideo(String placement) {
        IronSourceManager.getInstance().showRewardedVideo(placement);
    }

    public static void validateIntegration() {
        IronSourceManager.getInstance().validateIntegration();
    }
}
