package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play Core's review manager factory (the Play Store services are not rebuilt). */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
