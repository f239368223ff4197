/*
 * Receives offerwall callbacks from the IronSource SDK and logs each one. It forwards availability
 * changes, opens, closes and show failures to IronSourceMessenger as IronSourceEventType messages.
 * The two credit callbacks are only logged.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSourceOfferwallListener implements OfferwallListener {
    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        Log.e("[IronSourceOfferwallListener] onGetOfferwallCreditsFailed.");
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        Log.e("[IronSourceOfferwallListener] onOfferwallAdCredited.");
        return false;
    }

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        Log.d("[IronSourceOfferwallListener] onOfferwallAvailable. IsAvailable: " + isAvailable);

        // The availability flag travels with the event, so the receiver learns whether the
        // offerwall became available or unavailable.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.OFFERWALL_CHANGED_AVAILABILITY, isAvailable);
    }

    @Override
    public void onOfferwallClosed() {
        Log.d("[IronSourceOfferwallListener] onOfferwallClosed.");

        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.OFFERWALL_CLOSED);
    }

    @Override
    public void onOfferwallOpened() {
        Log.d("[IronSourceOfferwallListener] onOfferwallOpened.");

        // Opening the offerwall is reported as a successful show.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.OFFERWALL_SHOW_SUCCESS);
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        Log.e("[IronSourceOfferwallListener] onOfferwallShowFailed. Error: " + error.toString());

        // The SDK error object is passed through as the message payload.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.OFFERWALL_SHOW_FAILED, error);
    }
}
