package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

/**
 * Stand-in for the ironSource Ad Quality SDK (ad services are not rebuilt here): no ads are
 * scanned, it only logs what it gets under the tag "IronSourceAdQuality".
 */
public class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        android.util.Log.d("IronSourceAdQuality", "initialize " + appKey + ", userId=" + config.getUserId()
                + ", testMode=" + config.isTestMode());
    }

    public void changeUserId(String userId) {
        android.util.Log.d("IronSourceAdQuality", "changeUserId " + userId);
    }
}
