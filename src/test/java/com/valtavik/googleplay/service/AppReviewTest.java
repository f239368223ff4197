/*
 * Checks that AppReview's review flow reports to its listener: with the Play library's
 * FakeReviewManager swapped in through a Robolectric shadow it expects onSuccess, and with the
 * unshadowed factory on this host it expects onFail. Each test starts the Unity activity first,
 * then idles the main looper so the queued task results reach the listener before result is read.
 */
package com.valtavik.googleplay.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.valtavik.UnityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {
    /**
     * Both callbacks append rather than assign, so a duplicate or mixed callback shows up as
     * "successsuccess" or "successfail" and fails the equality check.
     */
    private String result = "";

    private final AppReview.IAppReviewListener listener = new AppReview.IAppReviewListener() {
        @Override
        public void onSuccess() {
            result += "success";
        }

        @Override
        public void onFail() {
            result += "fail";
        }
    };

    /** Hands out the Play library's own fake store, in place of the real one that this host lacks. */
    @Implements(ReviewManagerFactory.class)
    public static class ShadowReviewManagerFactory {
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    /**
     * The shadow only reaches ReviewManagerFactory because its package is listed as instrumented;
     * Robolectric shadows non-Android classes only in instrumented packages.
     */
    @Test
    @Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void reviewFlowSucceeds() {
        UnityTest.startUnity();

        new AppReview().startReview(listener);
        ShadowLooper.idleMainLooper();

        assertEquals("success", result);
    }

    @Test
    public void withoutThePlayStoreTheRequestFails() {
        UnityTest.startUnity();

        new AppReview().startReview(listener);
        ShadowLooper.idleMainLooper();

        assertEquals("fail", result);
    }
}
