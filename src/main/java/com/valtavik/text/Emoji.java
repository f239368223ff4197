/*
 * Renders an emoji string into a square ARGB bitmap and returns the native address of a reused
 * direct buffer that holds its pixels. When EmojiCompat's font has loaded it lays the text out
 * with EmojiCompat; otherwise it draws the text with plain paint. init starts or queries
 * EmojiCompat loading and reports the outcome to the caller's callbacks. canRender and create read
 * the same state through getLoadState, so they fall back until loading has succeeded.
 */
package com.valtavik.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.Nullable;
import androidx.core.provider.FontRequest;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Emoji {
    public interface CompatInitCallbacks {
        void onInitialized();

        void onFailed();

        EmojiCompat.InitCallback ToCompat();
    }

    /**
     * Reports LOAD_STATE_DEFAULT when EmojiCompat is not configured, so callers can test the state
     * without calling EmojiCompat.get() before init.
     */
    private static int getLoadState() {
        if (EmojiCompat.isConfigured()) {
            return EmojiCompat.get().getLoadState();
        } else {
            return EmojiCompat.LOAD_STATE_DEFAULT;
        }
    }

    public static boolean canRender(String emoji) {
        if (getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return false;
        }
        // Passing Integer.MAX_VALUE as the metadata version accepts any emoji the loaded font
        // knows, and only EMOJI_SUPPORTED counts as renderable.
        return EmojiCompat.get().getEmojiMatch(emoji, Integer.MAX_VALUE) == EmojiCompat.EMOJI_SUPPORTED;
    }

    /**
     * Shared by every create call, so each call overwrites the previous pixels. It is replaced
     * only when a larger fontSize needs more bytes.
     */
    private static ByteBuffer pixelBuffer;

    public static long create(String text, int fontSize) {
        boolean isCompatConfigured = (getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED);

        Bitmap bitmap = Bitmap.createBitmap(fontSize, fontSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmap.eraseColor(Color.TRANSPARENT);

        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        CharSequence processedText = text;
        if (isCompatConfigured) {
            processedText = EmojiCompat.get().process(processedText);
        } else {
            Log.e("[Emoji] EmojiCompat not initialized yet but trying to render '{" + text + "}'");
        }
        if (isCompatConfigured) {
            // A layout width of sixteen times the font size keeps the emoji on one line; fontSize
            // 32 gives 512 pixels.
            StaticLayout sl = new StaticLayout(processedText, paint, fontSize * 16, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            int lineCount = sl.getLineCount();

            if (lineCount != 1) {
                Log.e("[Emoji] StaticLayout broke emoji '" + text + "' into incorrect number of lines = " + lineCount);
            }

            // Scales the laid-out line to fit the square without distortion. For line width 40,
            // height 48 and fontSize 32, scale is min(0.8, 0.667) = 0.667. With no lines, the
            // width falls back to fontSize.
            float thisImageWidth = lineCount < 1 ? fontSize : sl.getLineWidth(0);
            float thisImageHeight = sl.getHeight();
            float scale = Math.min((float) fontSize / thisImageWidth, (float) fontSize / thisImageHeight);

            canvas.scale(scale, scale);
            sl.draw(canvas);
        } else {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Skips scaling when the text has no visible bounds, which avoids dividing by zero.
            // The baseline at y = fontSize keeps the glyph inside the square.
            if (bounds.width() > 0) {
                float scale = Math.min((float) fontSize / bounds.height(), (float) fontSize / bounds.width());
                canvas.scale(scale, scale);
            }
            canvas.drawText(text, 0, fontSize, paint);
        }

        // ARGB_8888 uses four bytes per pixel, so fontSize 32 needs 4096 bytes.
        int byteLength = fontSize * fontSize * 4;
        if (pixelBuffer == null || pixelBuffer.capacity() < byteLength) {
            pixelBuffer = ByteBuffer.allocateDirect(byteLength);
        } else {
            ((Buffer) pixelBuffer).clear();
        }
        bitmap.copyPixelsToBuffer(pixelBuffer);

        // The bitmap's pixels have already been copied, so it can be freed before returning.
        bitmap.recycle();

        return HWUtils.getDirectBufferAddress(pixelBuffer);
    }

    public static void init(CompatInitCallbacks callbacks) {
        switch (getLoadState()) {
            case EmojiCompat.LOAD_STATE_DEFAULT:
                // Not configured yet, so this builds a config and starts loading.
                EmojiCompat.Config config = DefaultEmojiCompatConfig.create(UnityPlayer.currentActivity);
                if (config == null) {
                    // No default font provider found, fall back to the Google Play Services font provider
                    FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
                    config = new FontRequestEmojiCompatConfig(UnityPlayer.currentActivity, fontRequest);
                }
                // With replaceAll false, EmojiCompat only substitutes emoji the system font cannot
                // draw. The registered callback logs load failures.
                config.setReplaceAll(false)
                        .setUseEmojiAsDefaultStyle(true)
                        .registerInitCallback(new EmojiCompat.InitCallback() {
                            @Override
                            public void onFailed(@Nullable Throwable throwable) {
                                Log.e("[Emoji] EmojiCompat initialization failed " + ((throwable != null) ? throwable.getMessage() : "[unknown]"));
                            }
                        });
                // The caller's callbacks are registered before init so they receive the result of
                // this load.
                if (callbacks != null)
                    config.registerInitCallback(callbacks.ToCompat());
                EmojiCompat.init(config);
            break;
            // Already settled states answer the caller at once instead of waiting.
            case EmojiCompat.LOAD_STATE_FAILED:
                if (callbacks != null)
                    callbacks.onFailed();
            break;
            case EmojiCompat.LOAD_STATE_LOADING:
                // Still loading: get notified once loading finishes
                if (callbacks != null)
                    EmojiCompat.get().registerInitCallback(callbacks.ToCompat());
            break;
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                if (callbacks != null) {
                    callbacks.onInitialized();
                }
            break;
            default:
                // Any other state is treated as a failure.
                Log.e("[Emoji] Unknown LoadState = " + getLoadState());
                if (callbacks != null)
                    callbacks.onFailed();
            break;
        }
    }
}
