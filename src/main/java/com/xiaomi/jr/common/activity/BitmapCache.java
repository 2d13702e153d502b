/*
 * Keeps two static string-keyed bitmap caches; an entry goes in only with a non-empty id and a
 * bitmap not yet recycled, and clear recycles and empties both caches.
 */
package com.xiaomi.jr.common.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static Map<String, Bitmap> primaryCache = new HashMap<>();
    private static Map<String, Bitmap> secondaryCache = new HashMap<>();

    public static void clear() {
        recycleAll(primaryCache);
        recycleAll(secondaryCache);
    }

    public static void putPrimary(String id, Bitmap bitmap) {
        if (!TextUtils.isEmpty(id) && bitmap != null && !bitmap.isRecycled()) {
            primaryCache.put(id, bitmap);
        }
    }

    /**
     * Recycles each bitmap not yet recycled, then empties the map, so a caller still holding a
     * returned bitmap must not draw it afterwards.
     */
    private static void recycleAll(Map<String, Bitmap> map) {
        for (Bitmap bitmap: map.values()) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        map.clear();
    }


    /**
     * A null or empty id returns null, the same as an unknown id.
     */
    public static Bitmap getPrimary(String id) {
        return !TextUtils.isEmpty(id) ? primaryCache.get(id):null;
    }

    public static void putSecondary (String id, Bitmap bitmap) {
        if (!TextUtils.isEmpty(id) && bitmap != null && !bitmap.isRecycled()) {
            secondaryCache.put(id, bitmap);
        }
    }

    public static Bitmap getSecondary(String id) {
        return !TextUtils.isEmpty(id) ? secondaryCache.get(id):null;
    }

}
