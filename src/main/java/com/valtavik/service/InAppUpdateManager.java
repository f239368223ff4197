/*
 * Drives Play Core in-app updates for a Unity app and reports progress to the Unity object
 * AndroidInAppUpdateManager. init checks the current update state, finishes an update that is
 * already downloaded, and registers a listener that reports when downloading starts and ends. Each
 * start method queries update info and launches its flow only when an update is available and that
 * update type is allowed. updateInProgress ignores a second request while a query is pending.
 * After a downloaded flexible update, the app calls completeUpdate to install it.
 */
package com.valtavik.service;

import android.content.IntentSender;
import android.os.Build;

import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;

public class InAppUpdateManager {
    /**
     * Built from the application context rather than the activity.
     */
    private final AppUpdateManager appUpdateManager;

    /**
     * Last install status seen. It holds 0 until init's query or the first state event sets it.
     */
    private int lastStatus;
    /**
     * True from a start call until its update-info query completes. Both start methods share it,
     * so a flexible request also blocks an immediate one.
     */
    private boolean updateInProgress;

    public InAppUpdateManager() {
        appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
    }

    private void logUpdateInfo(AppUpdateInfo appUpdateInfo, String callerName) {
        Log.d("[InAppUpdateManager] " + callerName + " UpdateInfo: availability  = " + appUpdateInfo.updateAvailability() +
                " status = " + appUpdateInfo.installStatus());
    }


    public void completeUpdate() {
        // Asks Play to install a downloaded flexible update, which restarts the app.
        appUpdateManager.completeUpdate();
    }

    /**
     * Call once per instance, because each call registers another state listener and every Unity
     * message would then be sent once per listener.
     */
    public void init() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                logUpdateInfo(result, "Inited");

                // Seeding here means a later state event with the same status is ignored. An
                // update already downloaded triggers the same call as completeUpdate.
                lastStatus = result.installStatus();
                if (result.installStatus() == InstallStatus.DOWNLOADED) {
                    appUpdateManager.completeUpdate();
                }
            }
        });

        // The listener is registered without waiting for the info query, so a state event can
        // arrive before lastStatus is seeded.
        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                Log.d("[InAppUpdateManager] onStateUpdate , status = " + state.installStatus() +
                        ", bytes downloaded = " + state.bytesDownloaded() + ", total bytes to download  = " + state.totalBytesToDownload());

                final int newStatus = state.installStatus();
                // Progress events repeat the same status. For example, three DOWNLOADING events
                // with growing byte counts send OnDownloadingStarted only once.
                if (newStatus == lastStatus)
                    return;

                lastStatus = newStatus;

                // Other statuses, such as installing or failed, only update lastStatus and send
                // nothing to Unity.
                if (newStatus == InstallStatus.DOWNLOADING) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnDownloadingStarted", "");
                }
                else if (newStatus == InstallStatus.DOWNLOADED) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnDownloadingEnded", "");
                }
            }
        });
    }

    public boolean isSupported() {
        // In-app updates are offered only on API 21 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void startFlexibleUpdate() {
        Log.e("[InAppUpdateManager] startFlexibleUpdate");

        if (updateInProgress) {
            return;
        }

        updateInProgress = true;
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                // Stays null when the query failed, which makes isFlexibleAllowed false.
                AppUpdateInfo appUpdateInfo = null;

                if (task.isSuccessful()) {
                    appUpdateInfo = task.getResult();
                    logUpdateInfo(appUpdateInfo, "startFlexibleUpdate");
                }
                else {
                    Log.e("[InAppUpdateManager] getAppUpdateInfo error " + task.getException());
                }

                boolean isFlexibleAllowed = appUpdateInfo != null && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);

                //Request the update.
                if (isFlexibleAllowed) {
                    try {
                        // Launches the Play update screen with request code 1; its result goes to
                        // the Unity activity.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, UnityPlayer.currentActivity, 1);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("[InAppUpdateManager] Exception while immediate update " + e);
                    }
                }

                // The guard is cleared and OnFlexibleUpdateCalled is sent on every path. That
                // includes no update being available and the launch throwing, so the message does
                // not show whether the flow started.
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
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                AppUpdateInfo appUpdateInfo = null;

                if (task.isSuccessful()) {
                    appUpdateInfo = task.getResult();
                    logUpdateInfo(appUpdateInfo, "startImmediateUpdate");
                }
                else {
                    Log.e("[InAppUpdateManager] getAppUpdateInfo error " + task.getException());
                }

                boolean isImmediateAllowed = appUpdateInfo != null && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);

                // Becomes true only when startUpdateFlowForResult returns without throwing.
                boolean isUpdateStarted = false;
                //Request the update.
                if (isImmediateAllowed) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, UnityPlayer.currentActivity, 1);
                        isUpdateStarted = true;
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("[InAppUpdateManager] Exception while immediate update " + e);
                    }
                }

                updateInProgress = false;

                // Unity hears only about failure here, whether from a failed query, an unavailable
                // or disallowed update, or a launch exception.
                if (!isUpdateStarted) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnImmediateUpdateFailed", "");
                }
            }
        });
    }
}
