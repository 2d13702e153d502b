/*
 * Keeps string values in a SharedPreferences file next to a last-access timestamp for each key,
 * and evicts the least recently touched keys once the file grows too large. Each logical key is
 * stored twice: its value under an "et-" prefixed name and its time under an "at-" prefixed name.
 * getValue and putValue stamp the current time, and putValue then calls trimEntries, which sorts
 * keys by timestamp and drops the oldest. Public methods are synchronized on the instance, and
 * each write is committed synchronously.
 */
package com.xiaomi.phonenum.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TimedPrefsCache {
    private static final String ACCESS_KEY_PREFIX = "at-";
    private static final String VALUE_KEY_PREFIX = "et-";
    /**
     * Once more than MAX_ENTRY_COUNT entries exist, trimming cuts the file back to
     * KEEP_ENTRY_COUNT entries.
     */
    public static final int KEEP_ENTRY_COUNT = 10;
    public static final int MAX_ENTRY_COUNT = 20;

    private final SharedPreferences prefs;

    public TimedPrefsCache(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String keyFromAccessKey(String key) {
        return key.substring(ACCESS_KEY_PREFIX.length());
    }

    private boolean isAccessKey(String key) {
        return key.startsWith(ACCESS_KEY_PREFIX);
    }

    private String toAccessKey(String key) {
        return ACCESS_KEY_PREFIX + key;
    }

    private String toValueKey(String key) {
        return VALUE_KEY_PREFIX + key;
    }

    public synchronized String getValue(String key) {
        String value = prefs.getString(toValueKey(key), null);
        if (value != null) {
            // Only hits refresh the timestamp, so reading a missing key creates no access entry.
            prefs.edit().putLong(toAccessKey(key), System.currentTimeMillis()).commit();
        }

        return value;
    }

    public synchronized void removeValue(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        removeEntry(editor, key);
        editor.commit();
    }

    public synchronized void putValue(String key, String value) {
        prefs.edit()
                .putString(toValueKey(key), value)
                .putLong(toAccessKey(key), System.currentTimeMillis())
                .commit();
        // Trimming runs after the commit, so the new entry is counted and, holding the newest
        // time, is kept.
        trim();
    }

    private void removeEntry(SharedPreferences.Editor editor, String key) {
        editor.remove(toValueKey(key))
                .remove(toAccessKey(key));
    }

    private void trim() {
        trimEntries(MAX_ENTRY_COUNT, KEEP_ENTRY_COUNT);
    }

    private void trimEntries(int maxCount, int keepCount) {
        Map<String, ?> prefsMap = prefs.getAll();
        // Each entry occupies two preference names, so 20 entries means 40 names; eviction starts
        // at 41.
        if (prefsMap.size() <= maxCount * 2) {
            // no need to remove
            return;
        }

        // key, timestamp
        List<Pair<String, Long>> accessTimes = new ArrayList<>();
        for (String key : prefsMap.keySet()) {
            if (!isAccessKey(key)) {
                continue;
            }

            accessTimes.add(new Pair<>(keyFromAccessKey(key), prefs.getLong(key, 0)));
        }

        // Ascending by timestamp, so the oldest entries come first.
        Collections.sort(accessTimes, new Comparator<Pair<String, Long>>() {
            @Override
            public int compare(Pair<String, Long> lhs, Pair<String, Long> rhs) {
                if (lhs.second < rhs.second) {
                    return -1;
                } else if (lhs.second.longValue() == rhs.second.longValue()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        SharedPreferences.Editor editor = prefs.edit();
        // Removes the first size minus keepCount keys: with 21 access entries and keepCount 10,
        // the 11 oldest go. With keepCount or fewer entries, the loop does nothing.
        for (int i = 0; i < accessTimes.size() - keepCount; i++) {
            removeEntry(editor, accessTimes.get(i).first);
        }
        editor.commit();
    }
}
