/*
 * Exercises the IronSourceBridge static API against the ironSource SDK classes, recording each
 * event the messenger forwards as a code and a payload through this class, which is the listener.
 * SDK calls show up as log lines under the IronSource and IronSourceAdQuality tags, so tests
 * compare ShadowLog entries per tag. The manager, messenger, SDK and androidx startup classes keep
 * state in statics, so setUp and tearDown reset them before and after each test. The lifecycle
 * test also needs androidx startup to have set up ProcessLifecycleOwner before the manager is
 * created.
 */
package com.valtavik.ironsource.service;

import static com.valtavik.ironsource.service.IronSourceBridge.*;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import android.app.Activity;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.*;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.valtavik.UnityTest;
import java.lang.reflect.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class IronSourceBridgeTest implements IronSourceMessageListener {
    /**
     * codes and payloads grow together, so index i of each belongs to the same event.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Object> payloads = new ArrayList<>();
    private Activity unity;

    @Override
    public void onMessage(int code, Object payload) {
        codes.add(code);
        payloads.add(payload);
    }

    @Before
    public void setUp() throws Exception {
        unity = UnityTest.startUnity();
        // Resetting before each test as well clears statics that an earlier test class left set.
        tearDown();
    }

    /** Statics back as a fresh process has them. */
    @After
    public void tearDown() throws Exception {
        // Only static fields are touched: an IronSourceManager is first removed from the process
        // lifecycle so a stale instance gets no more pause or resume calls, lists are emptied in
        // place even when final, and other non-final statics become false or null; final non-list
        // statics keep their values.
        for (Class<?> c : asList(IronSourceManager.class, AdQualityManager.class, IronSourceMessenger.class,
                IronSource.class, AppInitializer.class))
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
                if (v instanceof IronSourceManager m)
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(m);
                if (v instanceof List<?> l)
                    l.clear();
                else if (v != null && !Modifier.isFinal(f.getModifiers()))
                    f.set(null, v instanceof Boolean ? false : null);
            }
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).toList();
    }

    @Test
    public void initializeReportsAvailabilityAndStartsAdQualityOnce() {
        setListener(this);
        initialize("key9");
        assertEquals(asList(0, 1, 50), codes); // completed, video and offerwall available (true)
        assertEquals(asList(null, true, true), payloads);

        // A second initialize reports completion again but brings no new availability events, no
        // second init log and no second Ad Quality start.
        initialize("key9");
        assertEquals(asList(0, 1, 50, 0), codes);
        assertEquals(asList("init key9"), logs("IronSource"));
        assertEquals(asList("initialize key9, userId=null, testMode=false"), logs("IronSourceAdQuality"));
    }

    @Test
    public void loadShowAndAvailabilityBringTheirEvents() {
        setListener(this);
        initialize("key10");
        codes.clear();
        payloads.clear();
        assertFalse(isInterstitialAvailable());
        loadInterstitial();
        loadInterstitial(); // one is ready: no second load
        assertTrue(isInterstitialAvailable() && isRewardedVideoAvailable() && isOfferwallAvailable());

        showInterstitial("inter");
        showInterstitial("inter"); // none ready
        showRewardedVideo("video");
        showOfferwall("wall");
        // IronSourceEventType codes: interstitial 10-15, video 1-7, offerwall 50-53, impression 100
        assertEquals(asList(10, 12, 15, 100, 13, 3, 5, 7, 100, 51, 53, 100), codes);
        // Index 3 is the interstitial's impression, index 4 the error from the second show with
        // none ready, and index 6 the rewarded video's placement.
        assertEquals("inter", ((ImpressionData) payloads.get(3)).getPlacement());
        assertTrue(payloads.get(4) instanceof IronSourceError);
        assertEquals("video", ((Placement) payloads.get(6)).getPlacementName());
    }

    @Test
    public void settingsReachBothSdks() {
        setUserId("u1");
        setIsDebug(true);
        initialize("key11"); // no listener: events are logged and dropped
        setDynamicUserId("u2");
        // The expected log keeps only vip, so an entry with an empty value is dropped; the JSON
        // array that follows is expected to be refused with a Unity log line.
        setSegment("{\"vip\":\"gold\",\"tier\":\"\"}");
        setSegment("[1]");
        validateIntegration();

        assertEquals(asList("setUserId u1", "setAdaptersDebug true", "init key11", "setDynamicUserId u2",
                "setSegment custom={vip=gold}", "validateIntegration " + unity), logs("IronSource"));
        assertEquals(asList("initialize key11, userId=u1, testMode=true", "changeUserId u2"),
                logs("IronSourceAdQuality"));
        assertTrue(logs("Unity").contains("[IronSourceManager] Can't set segment!"));
        assertTrue(logs("Unity").contains("[IronSourceMessenger] No listener, dropped INITIALIZATION_COMPLETED. Payload: null"));
    }

    @Test
    public void sdkPausesAndResumesWithTheApp() {
        // Runs the androidx startup provider so ProcessLifecycleOwner is initialised before the
        // manager registers with it.
        Robolectric.setupContentProvider(InitializationProvider.class);
        IronSourceManager.getInstance();
        var app = Robolectric.buildActivity(Activity.class).setup();
        // Clears the setup logs so only lifecycle calls are compared.
        ShadowLog.clear();

        app.pause().stop();
        // ProcessLifecycleOwner posts its pause and stop events after a 700 ms delay, so the
        // looper must be advanced that far for onPause to be reported.
        ShadowLooper.idleMainLooper(700, MILLISECONDS);
        app.start().resume();
        app.pause().stop(); // in the background again, as a fresh process is
        ShadowLooper.idleMainLooper(700, MILLISECONDS);
        assertEquals(asList("onPause " + unity, "onResume " + unity, "onPause " + unity), logs("IronSource"));
    }
}
