/*
 * Tests the Unity messages InAppUpdateManager sends for flexible and immediate updates. The Play
 * library's FakeAppUpdateManager is put into the private appUpdateManager field by reflection, so
 * it has to be set after the constructor and before init(); the test then plays the fake's user
 * and download steps and idles the main looper so listeners run. Without the fake the real store
 * is missing on this host, and only the call message and an immediate-update failure are expected.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.unity3d.player.UnityPlayer;
import com.valtavik.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateManagerTest {
    private InAppUpdateManager manager;

    @Before
    public void setUp() {
        UnityTest.startUnity();
        manager = new InAppUpdateManager();
    }

    /** Puts the Play library's own fake store in place of the real one, which this host lacks. */
    private FakeAppUpdateManager fakeStore() throws Exception {
        FakeAppUpdateManager store = new FakeAppUpdateManager(UnityPlayer.currentActivity);
        // Depends on the field's name; a rename makes getDeclaredField throw NoSuchFieldException.
        Field field = InAppUpdateManager.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        field.set(manager, store);
        return store;
    }

    @Test
    public void flexibleUpdateDownloadsAndReports() throws Exception {
        assertTrue(manager.isSupported());
        FakeAppUpdateManager store = fakeStore();
        // Version 2 is offered, and only the flexible type is allowed for it.
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        manager.init();

        manager.startFlexibleUpdate();
        ShadowLooper.idleMainLooper();
        // The flexible flow must show the fake's confirmation dialog; the following steps play the
        // user accepting and the download running to its end, and the idle after them lets the
        // install listener post the download messages.
        assertTrue(store.isConfirmationDialogVisible());
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(
                "AndroidInAppUpdateManager.OnFlexibleUpdateCalled()",
                "AndroidInAppUpdateManager.OnDownloadingStarted()",
                "AndroidInAppUpdateManager.OnDownloadingEnded()"), UnityTest.unityMessages());
    }

    @Test
    public void withoutThePlayStoreOnlyTheCallsAreReported() {
        manager.init();
        manager.startFlexibleUpdate();
        ShadowLooper.idleMainLooper();
        // Without a store the immediate request fails, while the flexible one reports only that it
        // was called.
        manager.startImmediateUpdate();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(
                "AndroidInAppUpdateManager.OnFlexibleUpdateCalled()",
                "AndroidInAppUpdateManager.OnImmediateUpdateFailed()"), UnityTest.unityMessages());
    }

    @Test
    public void immediateUpdateThatStartsSendsNoMessage() throws Exception {
        FakeAppUpdateManager store = fakeStore();
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        manager.init();

        manager.startImmediateUpdate();
        ShadowLooper.idleMainLooper();

        // The immediate flow is shown, yet no message is expected: a started immediate update
        // reports nothing to Unity.
        assertTrue(store.isImmediateFlowVisible());
        List<String> none = Arrays.asList();
        assertEquals(none, UnityTest.unityMessages());
    }
}
