package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import e.a.a.d.a.h.e_2;

/**
 * Stand-in for Play Core's review manager (the Play Store is not rebuilt here): the request
 * succeeds unless a test's own call to failRequests makes it fail; the flow only logs.
 */
public class ReviewManager {
    private static boolean failing;

    public static void failRequests(boolean fail) {
        failing = fail;
    }

    public e_2<ReviewInfo> requestReviewFlow() {
        return failing ? new e_2<>(null, new IllegalStateException("Review request failed")) : new e_2<>(new ReviewInfo(), null);
    }

    public e_2<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("PlayStore", "Review flow launched");
        return new e_2<>(null, null);
    }
}
