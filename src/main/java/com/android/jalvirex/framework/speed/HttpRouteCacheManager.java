/*
 * Keeps one JSON object, loaded from shared preferences on first use. It maps router keys to a
 * preferred room, room addresses to a boolean availability flag, and one reserved key to the
 * current priority room. Writers update the object and then save the whole JSON string back under
 * a single preference key.
 */
package com.android.jalvirex.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存主地址，以及该地址下所有房间的可用性
 */
class HttpRouteCacheManager {


    static final int ROOM_ROUTE_ENABLE = 1;
    static final int ROOM_ROUTE_UNABLE = 0;
    static final int ROOM_ROUTE_UNKNOW = -1;

    private static final String SPEED_CACHE = "jalvirex_framework_speed_cache";

    private static final String PRIORITY_ROOM = "jalvirex_framework_priority_room";

    private JSONObject mCacheJsonObject = new JSONObject();

    public static synchronized HttpRouteCacheManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private HttpRouteCacheManager() {
        loadCache();
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialised, and the cache
         * is loaded at that point.
         */
        private static final HttpRouteCacheManager sInstance = new HttpRouteCacheManager();

    }

    private void loadCache() {
        String speedCache = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), SPEED_CACHE);
        // A missing or unparsable stored string falls back to an empty object, so every room then
        // reads as unknown.
        if (TextUtils.isEmpty(speedCache)) {
            mCacheJsonObject = new JSONObject();
        } else {
            try {
                mCacheJsonObject = new JSONObject(speedCache);
            } catch (JSONException e) {
                e.printStackTrace();
                mCacheJsonObject = new JSONObject();
            }
        }
    }

    private void saveCache() {
        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), SPEED_CACHE, mCacheJsonObject.toString());
    }

    public String getCachePriority(String router) {
        return mCacheJsonObject.optString(router);
    }

    String getCachePriorityRoom() {
        return mCacheJsonObject.optString(PRIORITY_ROOM);
    }

    /**
     * 主地址的下的机房是否可用
     * @param roomAddress Например http://203.0.113.10:9020/king/gateway.app 或 203.0.113.10:9022、@@203.0.113.20
     * @return 1 (可用)  0 (不可用)  -1（不存在该房间的缓存）
     */
    int isRoomEnable(String roomAddress) {
        // An empty address counts as unavailable (0), and an address never written counts as
        // unknown (-1). For example, after putRoomEnable("a:1", false), isRoomEnable("a:1")
        // returns 0.
        if (!TextUtils.isEmpty(roomAddress)) {
            if (mCacheJsonObject.has(roomAddress)) {
                boolean isEnable = mCacheJsonObject.optBoolean(roomAddress);
                return isEnable ? ROOM_ROUTE_ENABLE : ROOM_ROUTE_UNABLE;

            } else {
                return ROOM_ROUTE_UNKNOW;
            }
        } else {
            return ROOM_ROUTE_UNABLE;
        }
    }

    void putCachePriority(String router, String priorityRoom) {
        try {
            mCacheJsonObject.put(router, priorityRoom);
            saveCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the in-memory object. The value reaches preferences with the next saveCache
     * call, which putRoomEnable makes right after calling this.
     */
    void putCachePriorityRoom(String priorityRoom) {
        try {
            mCacheJsonObject.put(PRIORITY_ROOM, priorityRoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void putRoomEnable(String roomAddress, boolean enable) {
        try {
            mCacheJsonObject.put(roomAddress, enable);
            // Disabling the room that is the current priority room also clears that priority to an
            // empty string. optString returns "" for a missing key, so the left side of equals is
            // not null in that case.
            if (!enable) {
                if (getCachePriorityRoom().equals(roomAddress)) {
                    putCachePriorityRoom("");
                }
            }
            saveCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
