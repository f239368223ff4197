/*
 * Runs the Google Play in-app review flow on Unity's current activity and reports the outcome to a
 * listener. startReview rejects devices below Lollipop, then requests a ReviewInfo and, if that
 * request succeeds, launches the review flow with it. onSuccess fires once the launched flow
 * completes, whatever its result; onFail fires when the device is too old or the request fails.
 */
package com.valtavik.googleplay.service;

import android.os.Build;

import com.valtavik.utils.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class AppReview {
    public interface IAppReviewListener {
        void onSuccess();

        void onFail();
    }

    public void startReview(IAppReviewListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e("In-app Google play review not supported");
            listener.onFail();
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                // The flow task's own success is not checked, so onSuccess only means the flow
                // finished.
                flow.addOnCompleteListener(task2 -> {
                    listener.onSuccess();
                });
            } else {
                listener.onFail();
            }
        });
    }
}
