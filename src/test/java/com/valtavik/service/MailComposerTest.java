/*
 * Checks the intent MailComposer.show starts: an ACTION_CHOOSER titled "Send email" that wraps the
 * real intent under EXTRA_INTENT. With an attachment path the wrapped intent is ACTION_SEND
 * carrying the address, subject, text and a content Uri from the app's provider; without one it is
 * ACTION_SENDTO on a bare mailto: Uri, and an empty address adds no EXTRA_EMAIL.
 */
package com.valtavik.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valtavik.UnityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MailComposerTest {
    private static Intent chooserTarget(Activity activity) {
        // getNextStartedActivity pops the intent, so each show can be read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void sendsAttachmentThroughFileProvider() {
        Activity activity = UnityTest.startUnity();
        // The file is never written; the expected Uri is built from its path alone.
        File photo = new File(activity.getExternalCacheDir(), "photos/avatar.jpg");

        MailComposer.show("support@example.com", "Hello", "Body", photo.getAbsolutePath());

        Intent send = chooserTarget(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        // A file under the external cache's photos folder maps to the provider's photos_external
        // path with the same name.
        assertEquals(Uri.parse("content://com.valtavik.main.ImageCacheProvider/photos_external/avatar.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void withoutAttachmentSendsToMailtoAndEmptyDestinationAddsNoAddress() {
        Activity activity = UnityTest.startUnity();

        MailComposer.show("", "Hello", "Body", null);

        Intent sendTo = chooserTarget(activity);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        // The address is left out of the Uri too, leaving just the scheme.
        assertEquals(Uri.parse("mailto:"), sendTo.getData());
        assertFalse(sendTo.hasExtra(Intent.EXTRA_EMAIL));
    }
}
