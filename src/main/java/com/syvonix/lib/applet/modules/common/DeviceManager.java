package com.syvonix.lib.applet.modules.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id the engine sends to the store (gray-release lookups, reports): made once per
 * install and kept in the engine's preferences.
 */
public final class DeviceManager {

    private static final String PREFS = "fin_applet_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;

    public DeviceManager(Context context) {
        // The application context, so no activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls in one process cannot make and store two different ids.
     */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background. The id is returned at once and is already in the
            // preferences.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
