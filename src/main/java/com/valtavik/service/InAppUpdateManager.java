package com.valtavik.service;

import android.content.IntentSender;
import android.os.Build;

import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import e.a.a.d.a.a.a;
import e.a.a.d.a.a.b;
import e.a.a.d.a.a.c;

public class InAppUpdateManager {
    /**
     * Progress and results are reported to the Unity object "AndroidInAppUpdateManager".
     */
    private final b appUpdateManager;

    /**
     * Last status seen, seeded by init and compared in the state listener, so each status change
     * is reported once.
     */
    private int lastStatus;
    /**
     * Shared by the flexible and immediate starts, so only one info request runs at a time. It is
     * cleared inside the completion callback.
     */
    private boolean updateInProgress;

    public InAppUpdateManager() {
        appUpdateManager = c.a(UnityPlayer.currentActivity.getApplicationContext());
    }

    private void logUpdateInfo(a appUpdateInfo, String callerName) {
        Log.d("[InAppUpdateManager] " + callerName + " UpdateInfo: availability  = " + appUpdateInfo.r() +
                " status = " + appUpdateInfo.m());
    }


    public void completeUpdate() {
        appUpdateManager.a();
    }

    public void init() {
        appUpdateManager.b().c(new e.a.a.d.a.h.c<a>() {
            @Override
            public void onSuccess(a result) {
                logUpdateInfo(result, "Inited");

                // Seeding here means a later state event with the same status is ignored. Status
                // 11 triggers the same call as completeUpdate.
                lastStatus = result.m();
                // 11: update already downloaded
                if (result.m() == 11) {
                    appUpdateManager.a();
                }
            }
        });

        appUpdateManager.c(new e.a.a.d.a.b.c() {
            @Override
            public void onStateUpdate(e.a.a.d.a.b.b state) {
                Log.d("[InAppUpdateManager] onStateUpdate , status = " + state.d() +
                        ", bytes downloaded = " + state.b() + ", total bytes to download  = " + state.f());

                final int newStatus = state.d();
                // Repeated callbacks with an unchanged status, such as during byte progress, must
                // not resend the Unity messages.
                if (newStatus == lastStatus)
                    return;

                lastStatus = newStatus;

                // 2: downloading, 11: downloaded
                if (newStatus == 2) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnDownloadingStarted", "");
                }
                else if (newStatus == 11) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnDownloadingEnded", "");
                }
            }
        });
    }

    public boolean isSupported() {
        // API 21 or higher.
        return Build.VERSION.SDK_INT >= 21;
    }

    public void startFlexibleUpdate() {
        Log.e("[InAppUpdateManager] startFlexibleUpdate");

        // A call made while a request is pending returns with no OnFlexibleUpdateCalled message.
        if (updateInProgress) {
            return;
        }

        updateInProgress = true;
        appUpdateManager.b().a(new e.a.a.d.a.h.a<a>() {
            @Override
            public void onComplete(e.a.a.d.a.h.e_2<a> task) {
                a appUpdateInfo = null;

                if (task.h()) {
                    appUpdateInfo = task.f();
                    logUpdateInfo(appUpdateInfo, "startFlexibleUpdate");
                }
                else {
                    // appUpdateInfo stays null here, so the update is not requested.
                    Log.e("[InAppUpdateManager] getAppUpdateInfo error " + task.e());
                }

                // availability 2: update available; update type 0: flexible
                boolean isFlexibleAllowed = appUpdateInfo != null && appUpdateInfo.r() == 2 && appUpdateInfo.n(0);

                //Request the update.
                if (isFlexibleAllowed) {
                    try {
                        appUpdateManager.d(appUpdateInfo, 0, UnityPlayer.currentActivity, 1);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("[InAppUpdateManager] Exception while immediate update " + e);
                    }
                }

                // Runs even if the update was unavailable, the query failed or the request threw.
                updateInProgress = false;
                HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnFlexibleUpdateCalled", "");
            }
        });
    }

    public void startImmediateUpdate() {
        Log.e("[InAppUpdateManager] startImmediateUpdate");

        if (updateInProgress) {
            return;
        }

        updateInProgress = true;
        appUpdateManager.b().a(new e.a.a.d.a.h.a<a>() {
            @Override
            public void onComplete(e.a.a.d.a.h.e_2<a> task) {
                a appUpdateInfo = null;

                if (task.h()) {
                    appUpdateInfo = task.f();
                    logUpdateInfo(appUpdateInfo, "startImmediateUpdate");
                }
                else {
                    Log.e("[InAppUpdateManager] getAppUpdateInfo error " + task.e());
                }

                // availability 2: update available; update type 1: immediate
                boolean isImmediateAllowed = appUpdateInfo != null && appUpdateInfo.r() == 2 && appUpdateInfo.n(1);

                // True only if the request call returned without throwing. There is no success
                // message.
                boolean isUpdateStarted = false;
                //Request the update.
                if (isImmediateAllowed) {
                    try {
                        appUpdateManager.d(appUpdateInfo, 1, UnityPlayer.currentActivity, 1);
                        isUpdateStarted = true;
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("[InAppUpdateManager] Exception while immediate update " + e);
                    }
                }

                updateInProgress = false;

                if (!isUpdateStarted) {
                    // Also sent when the info query failed or no immediate update was available.
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnImmediateUpdateFailed", "");
                }
            }
        });
    }
}
