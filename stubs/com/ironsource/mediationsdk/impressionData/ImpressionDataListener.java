package com.ironsource.mediationsdk.impressionData;

/** Stand-in for the ironSource mediation SDK (ad services are not rebuilt here). */
public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
