/*
 * Caches one drawable for one user at a time; put replaces the previous pair, and get returns null
 * unless the user matches the stored one.
 */
package com.xiaomi.jr.account;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

class DrawableCache {
    private static Pair<String, Drawable> current;

    private DrawableCache() {
    }

    public static void put(String user, Drawable drawable) {
        current = new Pair<>(user, drawable);
    }

    public static void clear() {
        current = null;
    }

    public static Drawable get(String user) {
        Drawable drawable = null;
        // TextUtils.equals treats two null users as equal.
        if (current != null && TextUtils.equals(user, current.first)) {
            drawable = current.second;
        }
        return drawable;
    }
}
