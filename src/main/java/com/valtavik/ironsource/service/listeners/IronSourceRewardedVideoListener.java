/*
 * Maps LevelPlay rewarded video callbacks to IronSourceEventType codes sent through
 * IronSourceMessenger. AdInfo is never forwarded, and a Placement is sent only with the reward,
 * not with the click. Each send reaches Unity's listener synchronously, on the thread that made
 * the callback.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * Sends rewarded video events to IronSourceMessenger. Payloads: availability true/false, the
 * IronSourceError of a failed show, the Placement of a reward; the rest carry none.
 */
public class IronSourceRewardedVideoListener implements LevelPlayRewardedVideoListener {
    @Override
    public void onAdAvailable(AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] onAdAvailable.");
        // true is autoboxed to a Boolean payload, and the unavailable event sends false, so the
        // payload agrees with the event code.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_AVAILABLE, true);
    }

    @Override
    public void onAdUnavailable() {
        Log.d("[IronSourceRewardedVideoListener] onAdUnavailable.");
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_NOT_AVAILABLE, false);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        // No separate event exists for opening; the send below is the only show report.
        Log.d("[IronSourceRewardedVideoListener] onAdOpened.");
        // Opening the video is reported as REWARDED_VIDEO_SHOW_SUCCESS.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_SHOW_SUCCESS);
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        Log.e("[IronSourceRewardedVideoListener] onAdShowFailed. Error: " + error);
        // The IronSourceError object itself is the payload.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_SHOW_FAILED, error);
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] onAdClicked.");
        // The placement argument is dropped here.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_CLICKED);
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] onAdRewarded.");
        // The Placement object is passed as it is, so the listener reads the reward details from
        // it.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_RECEIVED_REWARD, placement);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Log.d("[IronSourceRewardedVideoListener] onAdClosed.");
        // Sends no payload, so the listener receives null.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.REWARDED_VIDEO_CLOSED);
    }
}
