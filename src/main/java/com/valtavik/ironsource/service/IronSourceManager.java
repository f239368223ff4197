/*
 * Singleton over the static IronSource mediation API, tied to the Unity activity. The first
 * getInstance call installs the impression, rewarded video, interstitial and offerwall listeners.
 * It also registers the manager as a process lifecycle observer, so app pause and resume reach the
 * SDK. initialize starts the SDK for three ad units and reports completion through
 * IronSourceMessenger. The other methods forward to the SDK, except where noted.
 */
package com.valtavik.ironsource.service;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valtavik.ironsource.service.listeners.IronSourceImpressionDataListener;
import com.valtavik.ironsource.service.listeners.IronSourceInterstitialListener;
import com.valtavik.ironsource.service.listeners.IronSourceOfferwallListener;
import com.valtavik.ironsource.service.listeners.IronSourceRewardedVideoListener;
import com.valtavik.utils.JsonUtils;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONObject;

public class IronSourceManager implements DefaultLifecycleObserver, InitializationListener {
    /**
     * Created lazily by the first getInstance call, and kept for the life of the process.
     */
    private static IronSourceManager instance;

    /**
     * Set before IronSource.init returns, so it is already true while the SDK is still
     * initializing.
     */
    private boolean initialized;

    public static IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();

            IronSource.addImpressionDataListener(new IronSourceImpressionDataListener());
            IronSource.setLevelPlayRewardedVideoListener(new IronSourceRewardedVideoListener());
            IronSource.setLevelPlayInterstitialListener(new IronSourceInterstitialListener());
            IronSource.setOfferwallListener(new IronSourceOfferwallListener());

            // The observer is added on the UI thread because androidx Lifecycle requires the main
            // thread. When getInstance runs on another thread, the observer is added only after
            // the posted task runs.
            UnityPlayer.currentActivity.runOnUiThread(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(instance));
        }

        return instance;
    }

    public void initialize(String key) {
        // A repeat call sends INITIALIZATION_COMPLETED straight away, even if the SDK's own
        // callback has not fired yet.
        if (initialized) {
            onInitializationComplete();
            return;
        }

        initialized = true;

        // This manager is passed as the InitializationListener, so the SDK calls
        // onInitializationComplete when it is ready.
        IronSource.init(
                UnityPlayer.currentActivity,
                key,
                this,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.OFFERWALL);
    }

    public Boolean isInterstitialAvailable() {
        return IronSource.isInterstitialReady();
    }
    public Boolean isOfferwallAvailable() {
        return IronSource.isOfferwallAvailable();
    }

    public Boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // These callbacks come from ProcessLifecycleOwner, so they fire when the app as a whole
        // goes to the background or returns, not for each activity.
        IronSource.onPause(UnityPlayer.currentActivity);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        IronSource.onResume(UnityPlayer.currentActivity);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onInitializationComplete() {
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INITIALIZATION_COMPLETED);
    }

    public void loadInterstitial() {
        // Does nothing while an interstitial is already ready, so repeated calls do not trigger a
        // new load.
        if (isInterstitialAvailable())
            return;

        IronSource.loadInterstitial();
    }

    public void setDynamicUserId(String userId) {
        IronSource.setDynamicUserId(userId);
    }

    public void setIsDebug(Boolean isDebug) {
        IronSource.setAdaptersDebug(isDebug);
    }
    public void setSegment(String jsonData) {
        // A null result is treated as unparsable: the method logs and returns without sending any
        // segment.
        JSONObject json = JsonUtils.parseString(jsonData);
        if (json == null) {
            Log.e("[IronSourceManager] Can't set segment!");
            return;
        }

        IronSourceSegment segment = new IronSourceSegment();

        Iterator<String> iter = json.keys();
        while (iter.hasNext()){
            String key = iter.next();
            // Each value is taken as a string, so a number such as {"level":5} becomes "5".
            String value = json.optString(key);

            // Empty values are skipped. For example, {"tier":"gold","tag":""} sets only tier=gold.
            if (value.isEmpty())
                continue;

            segment.setCustom(key,value);
            Log.i("[IronSourceManager] Set segment property: " + key + "=" + value);
        }

        // The segment is sent even when every value was skipped, so it may have no custom
        // properties.
        IronSource.setSegment(segment);
    }

    public void setUserId(String userId) {
        IronSource.setUserId(userId);
    }

    public void showInterstitial(String placement) {
        IronSource.showInterstitial(placement);
    }

    public void showOfferwall(String placement) {
        IronSource.showOfferwall(placement);
    }

    public void showRewardedVideo(String placement) {
        IronSource.showRewardedVideo(placement);
    }

    public void validateIntegration() {
        IntegrationHelper.validateIntegration(UnityPlayer.currentActivity);
    }
}
