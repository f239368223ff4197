package com.ironsource.mediationsdk.impressionData;

/**
 * Stand-in for the ironSource mediation SDK's ImpressionData (ad services are not rebuilt here):
 * ad unit and placement only.
 */
public class ImpressionData {
    private final String adUnit;
    private final String placement;

    public ImpressionData(String adUnit, String placement) {
        this.adUnit = adUnit;
        this.placement = placement;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getPlacement() {
        return placement;
    }
}
