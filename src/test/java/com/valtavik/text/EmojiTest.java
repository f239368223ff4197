/*
 * Tests Emoji on this host: init is expected to report failure through the callbacks when no
 * downloadable font provider exists, and create to render text into native memory whose address it
 * returns. ToCompat adapts the test's callbacks to EmojiCompat's InitCallback, so both paths end
 * in heard.
 */
package com.valtavik.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import com.valtavik.UnityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {
    /**
     * Each callback appends a marker, so repeated calls stay visible in the order they came.
     */
    private final StringBuilder heard = new StringBuilder();

    private final Emoji.CompatInitCallbacks callbacks = new Emoji.CompatInitCallbacks() {
        @Override
        public void onInitialized() {
            heard.append("initialized;");
        }

        @Override
        public void onFailed() {
            heard.append("failed;");
        }

        @Override
        public EmojiCompat.InitCallback ToCompat() {
            return new EmojiCompat.InitCallback() {
                @Override
                public void onInitialized() {
                    callbacks.onInitialized();
                }

                @Override
                public void onFailed(@Nullable Throwable throwable) {
                    callbacks.onFailed();
                }
            };
        }
    };

    @Test
    public void initWithoutFontProviderTellsCallbacksOfFailure() throws Exception {
        UnityTest.startUnity();
        // Clears EmojiCompat's singleton so init is not answered by an instance from an earlier
        // test.
        EmojiCompat.reset((EmojiCompat) null);

        Emoji.init(callbacks);
        // Waits up to 50 rounds of 100 ms, idling the main looper each round because EmojiCompat
        // posts its callbacks there; stops at the first callback.
        for (int i = 0; i < 50 && heard.length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("failed;", heard.toString());
        // After a failed init, even a common emoji is reported as not renderable.
        assertFalse(Emoji.canRender("\uD83D\uDE00"));

        // Once failed, a later init answers at once.
        Emoji.init(callbacks);
        assertEquals("failed;failed;", heard.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createDrawsTextIntoPixelsAtReturnedAddress() throws Exception {
        UnityTest.startUnity();
        int size = 32;

        // The loop below reads size x size pixels of 4 bytes each from this address, so it relies
        // on a 32 x 32 buffer of 32-bit pixels.
        long address = Emoji.create("A", size);

        // Raw memory is read through sun.misc.Unsafe, fetched by reflection from its private
        // singleton field.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        int opaque = 0;
        for (int i = 0; i < size * size; i++) {
            // The fourth byte of each pixel is treated as alpha; any non-zero one shows the glyph
            // drew something.
            if (unsafe.getByte(address + i * 4 + 3) != 0) opaque++;
        }
        assertTrue(opaque > 0);
    }
}
