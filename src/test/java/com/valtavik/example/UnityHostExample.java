/*
 * Robolectric test that calls each plug-in entry point the way Unity would and prints every call
 * followed by the messages Unity received since the previous print. seen records how many messages
 * were already printed, so the calls must stay in order for the output to pair messages with the
 * call that caused them. Native graphics mode lets bitmaps really encode and decode.
 */
package com.valtavik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;
import androidx.startup.InitializationProvider;

import com.valtavik.UnityTest;
import com.valtavik.googleplay.service.AppReview;
import com.valtavik.imageSelector.PhotoChooser;
import com.valtavik.ironsource.service.IronSourceBridge;
import com.valtavik.service.ChannelsManager;
import com.valtavik.service.InAppUpdateManager;
import com.valtavik.service.MailComposer;
import com.valtavik.text.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Unity's part once for each job and prints what came back. Not part of the test run: the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {
    /**
     * Index of the first message not yet printed; show and waitForUnity share it.
     */
    private int seen;

    /**
     * Prints the call first; a message from an asynchronous call that arrives later is printed
     * under a later call.
     */
    private void show(String call) {
        System.out.println(call);
        List<String> messages = UnityTest.unityMessages();
        for (; seen < messages.size(); seen++) {
            System.out.println("    Unity got " + messages.get(seen));
        }
    }

    /** Runs the looper until Unity has got a new message, as PhotoChooser answers from other threads. */
    private void waitForUnity() throws InterruptedException {
        // Waits up to 100 rounds of 50 ms, about 5 seconds, and on timeout returns without error,
        // so show then prints no new message.
        for (int i = 0; i < 100 && UnityTest.unityMessages().size() == seen; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static String mail(Activity unity) {
        // Each call consumes one started activity, so it must run exactly once per
        // MailComposer.show.
        Intent chooser = shadowOf(unity).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        return "chooser '" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "': " + mail.getAction() + " " + mail.getData()
                + " to " + Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
                + " attaching " + mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    @Test
    public void playUnity() throws Exception {
        // startUnity clears the log, so seen starting at 0 matches the message list.
        Activity unity = UnityTest.startUnity();
        // Android starts the manifest's providers; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class);

        PhotoChooser.choosePhoto("avatar", 64, 64, false, "example");
        // Builds the PhotoChooser activity from the intent choosePhoto started from Unity's
        // activity.
        PhotoChooser chooser = Robolectric.buildActivity(PhotoChooser.class,
                shadowOf(unity).getNextStartedActivityForResult().intent).setup().get();
        File picked = new File(unity.getCacheDir(), "picked.jpg");
        // A 200x100 blue JPEG written to the cache becomes the picker's result.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with the file URI to the activity that PhotoChooser started for a
        // result.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForUnity();
        show("PhotoChooser.choosePhoto(avatar, 64, 64, no editor)");
        File avatar = new File(unity.getExternalCacheDir(), "photos/avatar.jpg");
        // The saved avatar is looked for in the external cache first, then in the internal cache.
        if (!avatar.exists()) avatar = new File(unity.getCacheDir(), "photos/avatar.jpg");
        byte[] jpeg = PhotoChooser.shrinkImage(avatar.getPath(), 32, 32, 0.8f);
        show("PhotoChooser.shrinkImage(avatar, 32, 32) -> " + (jpeg == null ? "null" : jpeg.length + " JPEG bytes"));

        Emoji.init(new Emoji.CompatInitCallbacks() {
            public void onInitialized() {
                System.out.println("    Emoji callbacks: onInitialized");
            }

            public void onFailed() {
                System.out.println("    Emoji callbacks: onFailed");
            }

            public EmojiCompat.InitCallback ToCompat() {
                return new EmojiCompat.InitCallback() {
                    public void onInitialized() {
                        System.out.println("    Emoji callbacks: onInitialized");
                    }

                    public void onFailed(@Nullable Throwable throwable) {
                        System.out.println("    Emoji callbacks: onFailed (" + throwable + ")");
                    }
                };
            }
        });
        // Sleeping and then idling the main looper lets a background emoji load post its callback
        // before show runs.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        show("Emoji.init(callbacks)");
        // The escape is one surrogate pair, so canRender receives a single character above the
        // basic plane.
        show("Emoji.canRender(\uD83D\uDE00) -> " + Emoji.canRender("\uD83D\uDE00"));
        // create returns a long, printed here in hex as the address of the pixels.
        show("Emoji.create(A, 32) -> pixels at 0x" + Long.toHexString(Emoji.create("A", 32)));

        // Attaches the avatar saved by PhotoChooser.
        MailComposer.show("support@example.com", "Avatar", "Here it is", avatar.getPath());
        show("MailComposer.show(with attachment) -> " + mail(unity));
        // Covers the path with an empty recipient and no attachment.
        MailComposer.show("", "Hello", "No attachment", null);
        show("MailComposer.show(no attachment) -> " + mail(unity));

        InAppUpdateManager update = new InAppUpdateManager();
        // init runs before isSupported and the update calls.
        update.init();
        show("InAppUpdateManager.isSupported() -> " + update.isSupported());
        update.startFlexibleUpdate();
        // Each update call is followed by a looper idle so that posted callbacks run before show
        // prints.
        ShadowLooper.idleMainLooper();
        show("InAppUpdateManager.startFlexibleUpdate()");
        update.startImmediateUpdate();
        ShadowLooper.idleMainLooper();
        show("InAppUpdateManager.startImmediateUpdate()");
        update.completeUpdate();
        show("InAppUpdateManager.completeUpdate()");

        // The listener prints its own line when the review flow ends.
        new AppReview().startReview(new AppReview.IAppReviewListener() {
            public void onSuccess() {
                System.out.println("    review listener: onSuccess");
            }

            public void onFail() {
                System.out.println("    review listener: onFail");
            }
        });
        ShadowLooper.idleMainLooper();
        show("AppReview.startReview(listener)");

        // The listener prints events as they are sent, so its lines appear before the show line of
        // the call that caused them.
        IronSourceBridge.setListener((eventType, payload) ->
                System.out.println("    ads listener: event " + eventType + (payload == null ? "" : " " + payload)));
        // The user id and debug flag are set before initialize.
        IronSourceBridge.setUserId("player-1");
        IronSourceBridge.setIsDebug(true);
        IronSourceBridge.initialize("example-key");
        show("IronSourceBridge.initialize(example-key)");
        IronSourceBridge.loadInterstitial();
        show("IronSourceBridge.loadInterstitial(); interstitial available -> " + IronSourceBridge.isInterstitialAvailable());
        IronSourceBridge.showInterstitial("Main");
        show("IronSourceBridge.showInterstitial(Main)");
        show("rewarded video available -> " + IronSourceBridge.isRewardedVideoAvailable());
        IronSourceBridge.showRewardedVideo("Bonus");
        show("IronSourceBridge.showRewardedVideo(Bonus)");
        show("offerwall available -> " + IronSourceBridge.isOfferwallAvailable());
        IronSourceBridge.showOfferwall("Shop");
        show("IronSourceBridge.showOfferwall(Shop)");
        IronSourceBridge.setDynamicUserId("player-1-session");
        // The segment is JSON text with string values, one of them empty.
        IronSourceBridge.setSegment("{\"level\":\"12\",\"vip\":\"\"}");
        IronSourceBridge.validateIntegration();
        show("IronSourceBridge settings: setDynamicUserId, setSegment, validateIntegration");

        // Prints the returned channel id, or null.
        show("ChannelsManager.createChannel -> "
                + ChannelsManager.createChannel("{\"id\":\"rewards\",\"name\":\"Rewards\",\"importance\":4}"));
    }
}
