/*
 * Two helpers for Unity's native side: sending a message to Unity with any failure turned into
 * false, and reading a direct buffer's native address through reflection.
 */
package com.valtavik.utils;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.nio.Buffer;

public class HWUtils {
    /**
     * Returns false when Unity could not take the message, for example when no Unity player runs.
     */
    public static boolean UnitySendMessage(String gameObject, String method, String message) {
        try {
            // Throwable is caught, so even errors from the native bridge come back as false.
            UnityPlayer.UnitySendMessage(gameObject, method, message);
            return true;
        } catch (Throwable e) {
            Log.e("[HWUtils] UnitySendMessage " + gameObject + "." + method + " failed: " + e);
            return false;
        }
    }

    /**
     * The native address of a direct buffer, read from java.nio.Buffer's address field.
     */
    public static long getDirectBufferAddress(Buffer buffer) {
        try {
            // Reads the private field through reflection; 0 is returned when the field cannot be
            // read, so callers treat 0 as no address.
            Field address = Buffer.class.getDeclaredField("address");
            address.setAccessible(true);
            return address.getLong(buffer);
        } catch (ReflectiveOperationException e) {
            Log.e("[HWUtils] getDirectBufferAddress failed: " + e);
            return 0;
        }
    }
}
