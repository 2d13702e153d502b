package com.jalvirex.fxc.open.base.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the JSON of H5 messages and server responses indented, under the "fxc" tag.
 */
public final class Logger {

    private static final String TAG = "fxc";

    private Logger() {
    }

    public static void json(Object json) {
        Log.d(TAG, format(json == null ? null : json.toString()));
    }

    static String format(String json) {
        if (json == null) {
            return "null";
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                // Indented by 2 spaces; text that starts with neither bracket is logged as it is.
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged with a prefix instead of throwing.
            return "invalid json: " + text;
        }
        return text;
    }
}
