package com.ironsource.mediationsdk.integration;

import android.app.Activity;

/**
 * Stand-in for the ironSource mediation SDK's IntegrationHelper (ad services are not rebuilt here): there are no
 * adapters to check, so it only logs under the tag "IronSource".
 */
public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        android.util.Log.d("IronSource", "validateIntegration " + activity);
    }
}
