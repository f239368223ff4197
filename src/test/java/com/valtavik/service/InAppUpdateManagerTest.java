package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavik.UnityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import e.a.a.d.a.a.b;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateManagerTest {
    private InAppUpdateManager manager;

    @Before
    public void setUp() {
        UnityTest.startUnity();
        manager = new InAppUpdateManager();
        manager.init();
    }

    @After
    public void tearDown() {
        b.offerUpdate();
    }

    @Test
    public void flexibleUpdateDownloadsAndReports() {
        assertTrue(manager.isSupported());
        b.offerUpdate(0);

        manager.startFlexibleUpdate();

        assertEquals(Arrays.asList(
                "AndroidInAppUpdateManager.OnDownloadingStarted()",
                "AndroidInAppUpdateManager.OnDownloadingEnded()",
                "AndroidInAppUpdateManager.OnFlexibleUpdateCalled()"), UnityTest.unityMessages());
        manager.completeUpdate();
    }

    @Test
    public void withNoUpdateOfferedOnlyTheCallsAreReported() {
        manager.startFlexibleUpdate();
        manager.startImmediateUpdate();

        assertEquals(Arrays.asList(
                "AndroidInAppUpdateManager.OnFlexibleUpdateCalled()",
                "AndroidInAppUpdateManager.OnImmediateUpdateFailed()"), UnityTest.unityMessages());
    }

    @Test
    public void immediateUpdateThatStartsSendsNoMessage() {
        b.offerUpdate(1);

        manager.startImmediateUpdate();

        List<String> none = Arrays.asList();
        assertEquals(none, UnityTest.unityMessages());
    }
}
