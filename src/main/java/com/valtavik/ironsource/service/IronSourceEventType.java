/*
 * Event kinds sent to the message listener, each with a fixed integer code grouped by ad unit: 0
 * for initialization, 1–7 rewarded video, 10–15 interstitial, 50–53 offerwall and 100 impression
 * data.
 */
package com.valtavik.ironsource.service;

public enum IronSourceEventType {
    INITIALIZATION_COMPLETED(0),

    REWARDED_VIDEO_AVAILABLE(1),
    REWARDED_VIDEO_NOT_AVAILABLE(2),
    REWARDED_VIDEO_SHOW_SUCCESS(3),
    REWARDED_VIDEO_SHOW_FAILED(4),
    REWARDED_VIDEO_RECEIVED_REWARD(5),
    REWARDED_VIDEO_CLICKED(6),
    REWARDED_VIDEO_CLOSED(7),

    INTERSTITIAL_LOAD_SUCCEED(10),
    INTERSTITIAL_LOAD_FAILED(11),
    INTERSTITIAL_SHOW_SUCCEED(12),
    INTERSTITIAL_SHOW_FAILED(13),
    INTERSTITIAL_CLICKED(14),
    INTERSTITIAL_CLOSED(15),

    OFFERWALL_CHANGED_AVAILABILITY(50),
    OFFERWALL_SHOW_SUCCESS(51),
    OFFERWALL_SHOW_FAILED(52),
    OFFERWALL_CLOSED(53),

    IMPRESSION_DATA_RECEIVED(100);

    private final int code;

    private IronSourceEventType(int code) {
        this.code = code;
    }

    /**
     * Returns the assigned code, not the ordinal. For example, INTERSTITIAL_LOAD_SUCCEED has
     * ordinal 8 but code 10.
     */
    public final int getInt() {
        return code;
    }
}
