package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ironSource mediation SDK's IronSourceSegment (ad services are not rebuilt here): keeps the
 * custom pairs for IronSource.setSegment to log.
 */
public class IronSourceSegment {
    private final Map<String, String> custom = new LinkedHashMap<>();

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }

    @Override
    public String toString() {
        return "custom=" + custom;
    }
}
