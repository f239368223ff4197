package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ironSource mediation SDK's IronSource (ad services are not rebuilt here). No
 * network, all synchronous: init completes and makes the asked units available, loadInterstitial
 * readies one interstitial, a show with an ad ready reports opened/shown, the reward (rewarded
 * video), closed and one impression, and uses up an interstitial; with none ready it reports a
 * show failure. Settings and pause/resume are only logged under the tag "IronSource".
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL }

    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static boolean rewardedVideoAvailable, interstitialReady, offerwallAvailable;

    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        log("init " + appKey);
        if (listener != null)
            listener.onInitializationComplete();
        for (AD_UNIT unit : adUnits) {
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                rewardedVideoAvailable = true;
                if (rewardedVideoListener != null)
                    rewardedVideoListener.onAdAvailable(new AdInfo());
            } else if (unit == AD_UNIT.OFFERWALL) {
                offerwallAvailable = true;
                if (offerwallListener != null)
                    offerwallListener.onOfferwallAvailable(true);
            }
        }
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    /**
     * Always succeeds at once here; the real SDK loads the interstitial over the network and can
     * report onAdLoadFailed instead.
     */
    public static void loadInterstitial() {
        interstitialReady = true;
        if (interstitialListener != null)
            interstitialListener.onAdReady(new AdInfo());
    }

    public static void showRewardedVideo(String placementName) {
        LevelPlayRewardedVideoListener l = rewardedVideoListener;
        AdInfo info = new AdInfo();
        if (!rewardedVideoAvailable) {
            if (l != null)
                l.onAdShowFailed(noAds("Rewarded Video"), info);
            return;
        }
        if (l != null) {
            l.onAdOpened(info);
            // The reward is fixed at one Virtual Item in this stub, unlike the real SDK, which
            // takes the reward name and amount from the placement's configured settings.
            l.onAdRewarded(new Placement(placementName, "Virtual Item", 1), info);
            l.onAdClosed(info);
        }
        impression("rewarded_video", placementName);
    }

    public static void showInterstitial(String placementName) {
        LevelPlayInterstitialListener l = interstitialListener;
        AdInfo info = new AdInfo();
        if (!interstitialReady) {
            if (l != null)
                l.onAdShowFailed(noAds("Interstitial"), info);
            return;
        }
        interstitialReady = false;
        if (l != null) {
            l.onAdOpened(info);
            l.onAdShowSucceeded(info);
            l.onAdClosed(info);
        }
        impression("interstitial", placementName);
    }

    public static void showOfferwall(String placementName) {
        OfferwallListener l = offerwallListener;
        if (!offerwallAvailable) {
            if (l != null)
                l.onOfferwallShowFailed(noAds("Offerwall"));
            return;
        }
        // No credits are ever reported through onOfferwallAdCredited here, unlike the real
        // offerwall, which credits the user after completed offers.
        if (l != null) {
            l.onOfferwallOpened();
            l.onOfferwallClosed();
        }
        impression("offerwall", placementName);
    }

    public static void setUserId(String userId) {
        log("setUserId " + userId);
    }

    public static boolean setDynamicUserId(String dynamicUserId) {
        log("setDynamicUserId " + dynamicUserId);
        // Only null or empty IDs are rejected in this stub; the real SDK's own validation of the
        // dynamic user ID is not reproduced.
        return dynamicUserId != null && !dynamicUserId.isEmpty();
    }

    public static void setAdaptersDebug(boolean enabled) {
        log("setAdaptersDebug " + enabled);
    }

    public static void setSegment(IronSourceSegment segment) {
        log("setSegment " + segment);
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity);
    }

    private static IronSourceError noAds(String adUnit) {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, adUnit + " - No ads to show");
    }

    private static void impression(String adUnit, String placementName) {
        ImpressionData data = new ImpressionData(adUnit, placementName);
        for (ImpressionDataListener listener : impressionListeners)
            listener.onImpressionSuccess(data);
    }

    private static void log(String message) {
        android.util.Log.d("IronSource", message);
    }
}
