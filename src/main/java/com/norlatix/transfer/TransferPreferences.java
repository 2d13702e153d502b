/*
 * Reads and writes transfer flags and times through UserStorage for a given user id. Each call
 * builds the per-user preferences again, and writes use apply, which stores asynchronously.
 */
package com.norlatix.transfer;

import android.content.Context;

import com.norlatix.common.data.UserStorage;

/**
 * Transfer settings kept per user in the "norlatix_transfer" store, so each account has its own
 * values.
 */
public class TransferPreferences {
    private static final String KEY_LAST_BROWSE_TIME = "last_browse_transfer_history_time";
    /**
     * Public, unlike the other keys, and not used by any method in this class.
     */
    public static final String KEY_REQUEST_FROM_SELECT = "transfer_is_request_from_select";
    private static final String KEY_NEED_SHOW_INTRODUCTION = "pref_is_need_show_introduction";
    private static final String KEY_SERVER_HAS_RECORD = "server_has_transfer_record";
    private static final String PREFS_NAME = "norlatix_transfer";

    public static void setServerHasTransferRecord(Context context, String userId, boolean flag) {
        UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).edit().putBoolean(KEY_SERVER_HAS_RECORD, flag).apply();
    }

    /**
     * Writes only while the stored flag is still true. Once it has been set to false, this method
     * cannot turn it back to true.
     */
    public static void setNeedShowIntroduction(Context context, String userId, boolean needShow) {
        if (isNeedShowIntroduction(context, userId)) {
            UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).edit().putBoolean(KEY_NEED_SHOW_INTRODUCTION, needShow).apply();
        }
    }

    public static boolean isNeedShowIntroduction(Context context, String userId) {
        // Defaults to true when nothing has been stored yet.
        return UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).getBoolean(KEY_NEED_SHOW_INTRODUCTION, true);
    }

    public static long getLastBrowseTransferHistoryTime(Context context, String userId) {
        // Defaults to 0 when no browse time has been stored.
        return UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).getLong(KEY_LAST_BROWSE_TIME, 0);
    }

    public static boolean getServerHasTransferRecord(Context context, String userId) {
        // Defaults to false when nothing has been stored.
        return UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).getBoolean(KEY_SERVER_HAS_RECORD, false);
    }

    public static void setLastBrowseTransferHistoryTime(Context context, String userId, long time) {
        UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).edit().putLong(KEY_LAST_BROWSE_TIME, time).apply();
    }
}
