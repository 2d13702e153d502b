package com.xiaomi.jr.antifraud.por;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the device facts (model, system, locale, screen) a risk check sends along as "por".
 */
public class PorDataCollector {
    private final Context context;
    /**
     * Insertion order is kept, so toJson walks the facts in the order collect puts them.
     */
    private final Map<String, Object> data = new LinkedHashMap<>();

    public PorDataCollector(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Calling it again overwrites the same keys; nothing is dropped until process runs.
     */
    public PorDataCollector collect() {
        data.put("brand", Build.BRAND);
        data.put("model", Build.MODEL);
        data.put("os", "Android " + Build.VERSION.RELEASE);
        data.put("sdk", Build.VERSION.SDK_INT);
        data.put("locale", context.getResources().getConfiguration().locale.toString());
        data.put("screen", context.getResources().getDisplayMetrics().widthPixels + "x"
                + context.getResources().getDisplayMetrics().heightPixels);
        // May be null; process drops it then.
        data.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return this;
    }

    /** Drops the facts that came back empty. */
    public PorDataCollector process() {
        // Removing through values() removes the whole entry. A value goes when it is null or its
        // string form is empty, e.g. an empty model name.
        data.values().removeIf(value -> value == null || String.valueOf(value).isEmpty());
        return this;
    }

    /**
     * Entries the JSON object rejects are left out; the rest still go in.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
                // keys are plain strings
            }
        }
        return json;
    }
}
