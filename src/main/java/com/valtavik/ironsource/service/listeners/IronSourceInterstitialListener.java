/*
 * Maps LevelPlay interstitial callbacks to IronSourceEventType codes sent through
 * IronSourceMessenger. Load and show failures also log at error level. No callback forwards
 * AdInfo, so Unity gets no network or revenue details from these events, and each send reaches the
 * listener on the thread that made the callback.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

/**
 * Sends interstitial events to IronSourceMessenger; failures carry the IronSourceError. onAdOpened
 * only logs, as onAdShowSucceeded reports the show.
 */
public class IronSourceInterstitialListener implements LevelPlayInterstitialListener {
    @Override
    public void onAdReady(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] onAdReady.");
        // Sends no payload, so the listener receives null.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_LOAD_SUCCEED);
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        Log.e("[IronSourceInterstitialListener] onAdLoadFailed. Error: " + error);
        // The IronSourceError object itself is the payload.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_LOAD_FAILED, error);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        // Unity receives no event when the ad opens.
        Log.d("[IronSourceInterstitialListener] onAdOpened.");
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] onAdShowSucceeded.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_SHOW_SUCCEED);
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        Log.e("[IronSourceInterstitialListener] onAdShowFailed. Error: " + error);
        // A failed show also carries its IronSourceError, just as a failed load does.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_SHOW_FAILED, error);
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] onAdClicked.");
        // Sends no payload; the click is reported with its event code only.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_CLICKED);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Log.d("[IronSourceInterstitialListener] onAdClosed.");
        // Sends no payload, so the listener receives null.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INTERSTITIAL_CLOSED);
    }
}
