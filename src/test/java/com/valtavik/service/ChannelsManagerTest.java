/*
 * Checks that ChannelsManager.createChannel turns a JSON object into a notification channel
 * registered with the NotificationManager and returns its id. Each test reads the channel back
 * from the manager of a freshly started Unity activity, and text that is no JSON object is
 * expected to return null and register nothing.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.valtavik.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsManagerTest {
    private NotificationManager manager;

    @Before
    public void setUp() {
        manager = (NotificationManager) UnityTest.startUnity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void createsChannelFromJson() {
        // The JSON fields map one to one onto the channel's name, importance, vibration, badge,
        // description and sound.
        String id = ChannelsManager.createChannel("{\"id\":\"rewards\",\"name\":\"Rewards\",\"importance\":4,"
                + "\"vibrationEnabled\":true,\"showBadge\":false,\"description\":\"Daily rewards\",\"sound\":\"no_such_sound\"}");

        assertEquals("rewards", id);
        NotificationChannel channel = manager.getNotificationChannel("rewards");
        assertEquals("Rewards", channel.getName().toString());
        // The JSON importance 4 is expected to equal IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertFalse(channel.canShowBadge());
        assertEquals("Daily rewards", channel.getDescription());
        // A sound that is no raw resource leaves the default sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
    }

    @Test
    public void soundDisabledMakesChannelSilent() {
        ChannelsManager.createChannel("{\"id\":\"quiet\",\"name\":\"Quiet\",\"soundEnabled\":false}");

        // soundEnabled false must clear the sound to null, not keep the default one.
        assertNull(manager.getNotificationChannel("quiet").getSound());
    }

    @Test
    public void textThatIsNoJsonObjectMakesNoChannel() {
        assertNull(ChannelsManager.createChannel("not json"));
        // No channel at all is left behind, not even a partial one.
        assertTrue(manager.getNotificationChannels().isEmpty());
    }
}
