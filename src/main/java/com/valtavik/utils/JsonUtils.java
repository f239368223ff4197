/*
 * Parses text into a JSONObject, logging and returning null for null or malformed input instead of
 * throwing.
 */
package com.valtavik.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * The JSON object in the text, or null when the text holds none.
     */
    public static JSONObject parseString(String text) {
        if (text == null) {
            Log.e("[JsonUtils] Can't parse null");
            return null;
        }
        try {
            // Valid JSON that is not an object, for example "[1]", also throws JSONException here
            // and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.e("[JsonUtils] Can't parse '" + text + "': " + e.getMessage());
            return null;
        }
    }
}
