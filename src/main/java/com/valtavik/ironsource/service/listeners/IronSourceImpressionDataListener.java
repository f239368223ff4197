/*
 * Forwards every impression the mediation SDK reports to IronSourceMessenger as
 * IMPRESSION_DATA_RECEIVED.
 */
package com.valtavik.ironsource.service.listeners;

import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;
import com.valtavik.utils.Log;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

/**
 * Sends each impression to IronSourceMessenger with its ImpressionData as payload.
 */
public class IronSourceImpressionDataListener implements ImpressionDataListener {
    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        Log.d("[IronSourceImpressionDataListener] onImpressionSuccess.");
        // The ImpressionData object is passed as it is, without conversion; with no listener set,
        // only its string form reaches the log.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.IMPRESSION_DATA_RECEIVED, impressionData);
    }
}
