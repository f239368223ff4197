package com.valtavik.googleplay.service;

import static org.junit.Assert.assertEquals;

import com.google.android.play.core.review.ReviewManager;
import com.valtavik.UnityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {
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

    @After
    public void tearDown() {
        ReviewManager.failRequests(false);
    }

    @Test
    public void reviewFlowSucceeds() {
        UnityTest.startUnity();

        new AppReview().startReview(listener);

        assertEquals("success", result);
    }

    @Test
    public void failedRequestReportsFail() {
        UnityTest.startUnity();
        ReviewManager.failRequests(true);

        new AppReview().startReview(listener);

        assertEquals("fail", result);
    }
}
