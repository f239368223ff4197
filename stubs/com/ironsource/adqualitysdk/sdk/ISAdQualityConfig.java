/*
 * Builder collects a user id and test-mode flag; getters return them unchanged.
 */
package com.ironsource.adqualitysdk.sdk;

/** Stand-in for the ironSource Ad Quality SDK's start config (ad services are not rebuilt here). */
public class ISAdQualityConfig {
    private final String userId;
    private final boolean testMode;

    private ISAdQualityConfig(String userId, boolean testMode) {
        this.userId = userId;
        this.testMode = testMode;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public static class Builder {
        private String userId;
        private boolean testMode;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(userId, testMode);
        }
    }
}
