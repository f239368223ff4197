package com.google.android.play.core.review;

/** Stand-in for Play Core's review info (the Play Store services are not rebuilt here). */
public class ReviewInfo {
}
