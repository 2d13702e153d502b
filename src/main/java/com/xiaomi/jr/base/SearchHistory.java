/*
 * Keeps up to eight recent search entries, newest first, in memory and in a UserPreference value
 * under one key, joined by "#". The constructor loads the saved list and compiles an optional
 * pattern that entries must match in full. addEntry does not check duplicates or the pattern, so
 * callers check isAddable first.
 */
package com.xiaomi.jr.base;

import android.text.TextUtils;

import com.xiaomi.jr.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Utility class to save and load history entries.
 */

public abstract class SearchHistory {

    private static final String SEPARATOR = "#";

    private static final int MAX_ENTRIES = 8;

    private List<String> entries;

    private UserPreference store;

    private String key;

    private final Pattern filter;

    protected SearchHistory(UserPreference store, String key, String regexToFilter) {
        Utils.ensureOnMainThread();
        this.store = store;
        this.key = key;
        entries = loadHistory(key);
        filter = TextUtils.isEmpty(regexToFilter) ? null :
                Pattern.compile(regexToFilter);
    }

    private List<String> loadHistory(String key) {
        List<String> history = new ArrayList<>();
        String text = store.getString(key);
        if (!TextUtils.isEmpty(text)) {
            // Empty or missing stored text gives an empty list. split drops trailing empty pieces.
            Collections.addAll(history, text.split(SEPARATOR));
        }
        return history;
    }

    /**
     * Add a entry to history
     */
    public void addEntry(String entry) {
        if (!TextUtils.isEmpty(entry)) {
            entries.add(0, entry);
            // Example: with eight entries, adding a ninth makes the size 9, and clearing sublist 8
            // to 9 drops the oldest.
            if (entries.size() > MAX_ENTRIES) {
                entries.subList(MAX_ENTRIES, entries.size()).clear();
            }
            int size = entries.size();
            // The whole list is re-joined and written back on every add, replacing the stored
            // value.
            StringBuilder builder = new StringBuilder(entries.get(0));
            for (int i = 1; i < size; i++) {
                builder.append(SEPARATOR).append(entries.get(i));
            }
            store.putString(key, builder.toString());
        }
    }

    /**
     * Return if an entry is addable to history
     */
    public boolean isAddable(String entry) {
        Utils.ensureOnMainThread();
        // An entry is addable only if it is non-empty, matches the whole pattern when a pattern is
        // set, and is not already stored.
        return !TextUtils.isEmpty(entry) &&
                (filter == null || filter.matcher(entry).matches()) &&
                !entries.contains(entry);
    }
}
