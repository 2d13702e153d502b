/*
 * Persists one activation token per SIM slot in a private preferences file, through a lazily
 * created TimedPrefsCache shared by the whole process. Reads refresh the slot's access time, and
 * writes may evict the least recently used slots.
 */
package com.xiaomi.phonenum.data;

import android.content.Context;

public class ActivationTokenStore {
    private static final String PREFS_NAME = "activation_phone_token";
    private static volatile TimedPrefsCache instance;

    /**
     * Double-checked locking on the volatile field creates the cache once; the context from the
     * first call is the one kept.
     */
    private static TimedPrefsCache getStore(Context context) {
        if (instance == null) {
            synchronized (ActivationTokenStore.class) {
                if (instance == null) {
                    instance = new TimedPrefsCache(context, PREFS_NAME);
                }
            }
        }

        return instance;
    }

    public static String getToken(Context context, int slotIndex) {
        // Null when no token was saved for the slot.
        return getStore(context).getValue(String.valueOf(slotIndex));
    }

    public static void saveToken(Context context, int slotIndex, String token) {
        getStore(context).putValue(String.valueOf(slotIndex), token);
    }
}
